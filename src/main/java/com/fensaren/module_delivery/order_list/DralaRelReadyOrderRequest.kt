/*
 * Asks the DralaRel repository to mark the viewModel's platform order as ready and wraps the reply
 * in an ApiResult. A failed IBaseModel becomes an Error that keeps its message, result code and
 * the model itself as data.
 */
package com.fensaren.module_delivery.order_list

import androidx.lifecycle.ViewModel
import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.IBaseModel
import com.fensaren.module_common.net.ApiError

class DralaRelReadyOrderRequest(
    private val request: ViewModel,
    private val viewModel: DeliveryOrderListViewModel) {

    /**
     * 请求gofood订单，已准备好
     */
    suspend fun invoke(): ApiResult<*> {
        val result: Any = viewModel.dralaRelRepository.readyOrder(
            viewModel.platformOrderId,
            viewModel.isPlatformDelivery
        )
        return if (result is IBaseModel) {
            if (result.success()) ApiResult.Success(result)
            else ApiResult.Error(ApiError.Unknown, result.errorMsg, errorCode = result.resultCode, data = result)
        } else {
            // A reply that is not an IBaseModel has no success flag to check, so it passes through
            // as Success.
            ApiResult.Success(result)
        }
    }
}
