/*
 * Sends a coupon redemption request with the caller's params and returns the API's BaseModel, or
 * an error-shaped BaseModel built from whatever was thrown.
 */
package com.fensaren.data.crm.repository

import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException

suspend fun couponRedeem(repository: CRMRepository, params: Map<String, Any>): BaseModel<Any> {
    return try {
        repository.crmApi.redeemCoupon(params)
    } catch (t: Throwable) {
        t.printStackTrace()
        // Only HTTP error responses carry a status code; network errors skip the token step and go
        // straight to conversion.
        if (t is HttpException) {
            // 401: the session is no longer valid
            if (t.code() == 401) {
                TokenManager.invalidateToken()
            }
        }
        ApiException.from(t).toResponse()
    }
}
