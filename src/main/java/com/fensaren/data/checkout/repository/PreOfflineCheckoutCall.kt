/*
 * Submits the pre-offline checkout request with the caller's params and returns a BaseModel of
 * PreOfflineCheckout; on failure the stack trace is printed, a 401 invalidates the token, and the
 * error comes back as a BaseModel.
 */
package com.fensaren.data.checkout.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.checkout.model.PreOfflineCheckout
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

class PreOfflineCheckoutCall(
    private val repository: CheckoutRepository,
    private val params: Map<String, Any>,
) {
    suspend fun call(): BaseModel<PreOfflineCheckout> {
        return try {
            repository.checkoutService.preOfflineCheckout(params)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            if (throwable is HttpException && throwable.code() == 401) {
                TokenManager.invalidateToken()
            }
            ApiException.fromThrowable(throwable).toResponse()
        }
    }
}
