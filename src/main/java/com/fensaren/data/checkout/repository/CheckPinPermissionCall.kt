package com.fensaren.data.checkout.repository

import app.network2.TokenState
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

class CheckPinPermissionCall(
    private val repository: CheckoutRepository,
    private val params: Map<String, Any>,
) {
    /**
     * Callers read the outcome from the response, since errors are converted rather than thrown.
     */
    suspend fun call(): BaseModel<Any> {
        return try {
            repository.checkoutService.checkPinPermission(params)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            // HTTP 401 invalidates the shared token.
            if (throwable is HttpException && throwable.code() == 401) {
                TokenState.shared.invalidateToken()
            }
            ApiException.fromThrowable(throwable).toResponse()
        }
    }
}
