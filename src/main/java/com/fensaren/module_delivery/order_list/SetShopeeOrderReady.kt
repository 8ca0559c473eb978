/*
 * Fetches the Shopee ready-order payload for the viewModel's platform order through safeRequest
 * and turns it into an ApiResult, then pushes a ready notice carrying that payload. On an Error
 * the ShopeeRequestCallback is told first. If that Error has no data, a reflectively built error
 * model stands in for the payload before the push.
 */
package com.fensaren.module_delivery.order_list

import ext.safeRequest
import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.IBaseModel
import com.fensaren.module_common.net.ApiError
import com.fensaren.module_delivery.common.ext.ShopeeRequestCallback
import com.fensaren.module_delivery.common.model.OrderIdModel

class SetShopeeOrderReady(private val viewModel: DeliveryOrderListViewModel) {


    suspend fun invoke() {
        val callback = ShopeeRequestCallback(viewModel, true)
        val result = safeRequest <Any> (viewModel) {
            val response: Any? = viewModel.shopeeFoodRepository.getReadyOrderPayload(viewModel.platformOrderId)
            if (response is IBaseModel) {
                if (response.success()) ApiResult.Success(response)
                else ApiResult.Error(ApiError.Unknown, response.errorMsg, errorCode = response.resultCode, data = response)
            } else if (response == null) {
                // A null response becomes an Error with code -1 and no data, which leads into the
                // reflective branch below.
                ApiResult.Error(ApiError.Unknown, "response is empty", errorCode = -1, data = null)
            } else {
                ApiResult.Success(response)
            }
        }
        val data = if (result is ApiResult.Error) {
            //获取订单失败
            callback.invoke(result)
            if (result.data == null) {
                // Build an empty error model through a constructor whose parameters are all optional
                val constructor = String::class.constructors.firstOrNull { ctor ->
                    ctor.parameters.isEmpty() || ctor.parameters.all { it.isOptional }
                } ?: throw RuntimeException("error model need all isOptional constructor or empty constructor")
                // callBy with an empty map lets each optional constructor parameter take its
                // default value.
                val errorModel: Any = constructor.callBy(emptyMap())
                if (errorModel is IBaseModel) {
                    errorModel.resultCode = result.errorCode
                    errorModel.errorMsg = result.errorMsg
                }
                errorModel
            } else {
                result.data as String
            }
        } else {
            (result as ApiResult.Success<*>).data
        }
        // Whichever branch produced it, the payload is cast to String and pushed with the same
        // OrderIdModel shape (0, true) used by the Velta Lia ready push.
        viewModel.shopeeFoodRepository.pushReadyOrder(
            OrderIdModel(viewModel.platformOrderId, 0, true), data as String
        )
    }
}
