/*
 * Fetches the checkout history list for one order in one shop and returns it as a BaseModel of
 * BaseListModel; errors thrown by the request are logged and returned as a converted BaseModel.
 */
package com.fensaren.data.checkout.repository

import api.getCheckoutHistory
import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.checkout.model.CheckoutHistoryModel
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

class GetCheckoutHistoryCall(
    private val repository: CheckoutRepository,
    private val orderId: String, private val shopId: String,
) {
    suspend fun call(): BaseModel<BaseListModel<CheckoutHistoryModel>> {
        return try {
            // orderId comes before shopId; both are Strings, so swapping them still compiles but
            // sends each value in the other's place.
            repository.checkoutService.getCheckoutHistory(orderId, shopId)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            if (throwable is HttpException && throwable.code() == 401) {
                TokenManager.invalidateToken()
            }
            ApiException.fromThrowable(throwable).toResponse()
        }
    }
}
