/*
 * Issues a coupon through the CRM API with the given params; failures are logged, a 401 clears the
 * token, and the error is returned as a BaseModel.
 */
package com.fensaren.data.crm.repository

import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException

suspend fun couponSend(repository: CRMRepository, params: Map<String, Any>): BaseModel<Any> {
    return try {
        // The params map is passed through unchanged, and this function adds no keys.
        repository.crmApi.issueCoupon(params)
    } catch (t: Throwable) {
        t.printStackTrace()
        if (t is HttpException) {
            // 401: the session is no longer valid
            if (t.code() == 401) {
                TokenManager.invalidateToken()
            }
        }
        ApiException.from(t).toResponse()
    }
}
