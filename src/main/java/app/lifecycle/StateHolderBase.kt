package app.lifecycle

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_common.net.ApiException
import com.fensaren.module_common.request.base.BaseModel
import error.ApiExceptionHandler
import http.ErrorFactory
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import retrofit2.HttpException

abstract class StateHolderBase {

    /**
     * Runs one backend call and always returns a BaseModel: without a connection, or when the call
     * throws, the failure is converted to an ApiException, handed to ApiExceptionHandler (toast only
     * when showToast is set) and returned as an error response.
     */
    suspend fun <T> apiErrorHandler(
        showToast: Boolean = true,
        call: suspend CoroutineScope.() -> BaseModel<T>,
    ): BaseModel<T> = coroutineScope {
        try {
            if (!NetworkUtils.isConnected()) throw HttpException(ErrorFactory.create(-1, null))
            call()
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            val error = ApiException.fromThrowable(throwable)
            ApiExceptionHandler.handleApiError(error, showToast)
            error.toResponse()
        }
    }

    /**
     * An empty companion gives extension functions a StateHolderBase.Companion receiver.
     */
    companion object
}
