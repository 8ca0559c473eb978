/*
 * Fetches Shopee order detail for the viewModel's platform order and maps it to an ApiResult. A
 * failed IBaseModel becomes an Error that carries the model. A null response becomes an Error with
 * code -1 and no data.
 */
package com.fensaren.module_delivery.order_list

import androidx.lifecycle.ViewModel
import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.IBaseModel
import com.fensaren.module_common.net.ApiError

class ShopeeUserConfigRequest(
    private val request: ViewModel,
    private val viewModel: DeliveryOrderListViewModel) {

    /**
     * 请求shopee订单详情
     */
    suspend fun invoke(): ApiResult<*> {
        val response: Any? = viewModel.shopeeFoodRepository.getOrderDetail(viewModel.platformOrderId)
        return if (response is IBaseModel) {
            if (response.success()) ApiResult.Success(response)
            else ApiResult.Error(ApiError.Unknown, response.errorMsg, errorCode = response.resultCode, data = response)
        } else if (response == null) {
            ApiResult.Error(ApiError.Unknown, "response is empty", errorCode = -1, data = null)
        } else {
            // A response that is not an IBaseModel has no success flag to check, so it is returned
            // as Success.
            ApiResult.Success(response)
        }
    }
}
