/*
 * What makes a delivery platform's calls: each call's answer either carries its data or, when the
 * call failed (HTTP error, timeout, unreadable body), is a DeliveryErrorModel whose error is
 * handed, as an ApiException, to report with this executor.
 */
package remote

import com.fensaren.data.delivery.common.net.PlatformProvider
import com.fensaren.data.delivery.common.net.RequestErrorHandler
import com.fensaren.data.delivery.common.net.executeRequest
import com.fensaren.data.delivery.common.net.model.DeliveryErrorModel
import com.fensaren.data.delivery.common.net.model.IDeliveryBaseModel
import com.fensaren.project_common.net.ApiException

interface RequestExecutor : PlatformProvider {
    /**
     * Runs the call and returns its data; null when it failed or carried none.
     */
    suspend fun <T> call(api: suspend () -> IDeliveryBaseModel<T>): T? {
        val model = executeRequest(this, api).getOrElse {
            val error = it as ApiException
            DeliveryErrorModel<T>(error = error, errorCode = error.code, errorMessage = error.message)
        }
        if (model is DeliveryErrorModel) {
            RequestErrorHandler(this).invoke(model.error as ApiException)
        }
        return model.getResultData()
    }
}
