/*
 * Sends the PIN permission check request with the given params and returns an untyped BaseModel
 * payload; failures are logged and converted instead of thrown.
 */
package com.fensaren.data.checkout.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

class CheckPinPermissionCall(
    private val repository: CheckoutRepository,
    private val params: Map<String, Any>,
) {
    suspend fun call(): BaseModel<Any> {
        return try {
            repository.checkoutService.checkPinPermission(params)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            if (throwable is HttpException && throwable.code() == 401) {
                TokenManager.invalidateToken()
            }
            // ApiException builds the error response, so callers inspect the returned BaseModel
            // rather than catching an exception.
            ApiException.fromThrowable(throwable).toResponse()
        }
    }
}
