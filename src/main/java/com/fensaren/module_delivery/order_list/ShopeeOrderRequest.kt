/*
 * Fetches a ShopeeFood order detail for the view model's current order id and wraps it as an
 * ApiResult.
 */
package com.fensaren.module_delivery.order_list

import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.IBaseModel
import com.fensaren.module_common.net.ApiError

class ShopeeOrderRequest(private val viewModel: DeliveryOrderListViewModel) {
    @Suppress("UNCHECKED_CAST")
    suspend operator fun invoke(): ApiResult<String> {
        val resultAny: Any? = viewModel.shopeeFoodRepository.getOrderDetail(viewModel.platformOrderId)
        // A response that implements IBaseModel is judged by success(); on failure the model is
        // kept as data along with its message and code.
        val result = if (resultAny is IBaseModel) {
            if (resultAny.success()) {
                ApiResult.Success(resultAny)
            } else {
                ApiResult.Error(
                    ApiError.Unknown,
                    errorMsg = resultAny.errorMsg,
                    errorCode = resultAny.resultCode,
                    data = resultAny
                )
            }
        } else {
            // A null response becomes an error with code -1; any other value that is not an
            // IBaseModel passes through as a success.
            if (resultAny == null) {
                ApiResult.Error(ApiError.Unknown, errorMsg = "response is empty", errorCode = -1, data = resultAny)
            } else {
                ApiResult.Success(resultAny)
            }
        }
        return result as ApiResult<String>
    }
}
