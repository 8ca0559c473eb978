/*
 * Queries the result of an offline payment by building a request map from a pre-checkout record, a
 * payment channel and a shop id, then returns the checkout service's BaseModel; a 401 from the
 * server also invalidates the token.
 */
package com.fensaren.data.checkout.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.checkout.model.CheckoutOfflinePayResultModel
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

class QueryOfflinePayCheckoutCall(
    private val repository: CheckoutRepository,
    private val preCheckoutModel: PreCheckoutModel,
    private val paymentChannel: String,
    private val shopId: String,
) {
    /**
     * Failures are converted into a BaseModel instead of thrown.
     */
    suspend fun call(): BaseModel<CheckoutOfflinePayResultModel> {
        return try {
            // The keys payment_id, payment_channel and shop_id are sent as written, and payment_id
            // is read from preCheckoutModel each time call runs.
            repository.checkoutService.queryOfflinePayCheckout(
                mapOf(
                    "payment_id" to preCheckoutModel.preCheckoutRecordId,
                    "payment_channel" to paymentChannel,
                    "shop_id" to shopId
                )
            )
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            if (throwable is HttpException && throwable.code() == 401) {
                TokenManager.invalidateToken()
            }
            ApiException.fromThrowable(throwable).toResponse()
        }
    }
}
