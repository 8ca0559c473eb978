/*
 * Runs the coupon-check query through the CRM API and turns anything thrown into a BaseModel, so
 * callers get a result object instead of an exception.
 */
package com.fensaren.data.crm.repository

import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException

suspend fun checkUserIsBelongShop(
    repository: CRMRepository,
    params: Map<String, Any>
): BaseModel<Any> {
    return try {
        repository.crmApi.queryCheckCoupon(params)
    } catch (t: Throwable) {
        t.printStackTrace()
        if (t is HttpException) {
            // 401: the session is no longer valid
            if (t.code() == 401) {
                TokenManager.invalidateToken()
            }
        }
        // The converted error becomes the function's return value, typed to match BaseModel<Any>.
        ApiException.from(t).toResponse()
    }
}
