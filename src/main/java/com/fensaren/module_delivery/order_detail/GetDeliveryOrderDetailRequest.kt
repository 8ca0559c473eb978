/*
 * Fetches an order's detail from the view model's repository by its platform order id and wraps
 * the result in an ApiResult. Callers use it as a no-argument suspend function.
 */
package com.fensaren.module_delivery.order_detail

import androidx.lifecycle.ViewModel
import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.IBaseModel
import com.fensaren.module_common.net.ApiError

class GetDeliveryOrderDetailRequest(
    private val request: ViewModel,
    private val viewModel: DeliveryOrderDetailViewModel,
    private val orderDetail: DeliveryOrderDetailModel,
) : suspend () -> ApiResult<Any?> {
    override suspend fun invoke(): ApiResult<Any?> {
        val response = viewModel.shopeeFoodRepository.getOrderDetail(orderDetail.platformOrderId)
        // When the response implements IBaseModel, its own success() decides the result, and a
        // failure carries the response's errorMsg and resultCode. A null response is never an
        // IBaseModel, so it falls through to the next check.
        if (response is IBaseModel) {
            return if (!response.success()) ApiResult.Error(
                ApiError.Unknown,
                errorMsg = response.errorMsg,
                errorCode = response.resultCode,
                data = response
            ) else ApiResult.Success(response)
        }
        // Only a null response reaches this branch, and it is reported with errorCode -1.
        if (response == null) {
            return ApiResult.Error(
                ApiError.Unknown,
                errorMsg = "response is empty",
                errorCode = -1,
                data = response
            )
        }
        // A non-null response that does not implement IBaseModel is passed on as Success without
        // any check.
        return ApiResult.Success(response)
    }
}
