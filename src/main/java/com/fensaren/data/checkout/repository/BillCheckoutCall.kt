/*
 * Runs the bill checkout request through the repository's checkout service, passing params
 * unchanged, and returns its BaseModel; a thrown error becomes a BaseModel rather than
 * propagating.
 */
package com.fensaren.data.checkout.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.checkout.model.BillCheckoutResultModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

class BillCheckoutCall(
    private val repository: CheckoutRepository,
    private val params: Map<String, Any>,
) {
    suspend fun call(): BaseModel<BillCheckoutResultModel> {
        return try {
            repository.checkoutService.billCheckout(params)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            // Only an HTTP 401 clears the token; network errors and other status codes are
            // converted without touching it.
            if (throwable is HttpException && throwable.code() == 401) {
                TokenManager.invalidateToken()
            }
            ApiException.fromThrowable(throwable).toResponse()
        }
    }

}
