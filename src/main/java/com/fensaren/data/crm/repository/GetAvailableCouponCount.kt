/*
 * Requests the number of available coupons for the given params, returning the API's
 * BaseModel<CountModel>, or on any throwable an error response converted by ApiException.
 */
package com.fensaren.data.crm.repository

import com.fensaren.data.crm.model.CountModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException

suspend fun getAvailableCouponCount(
    repository: CRMRepository,
    params: Map<String, Any>
): BaseModel<CountModel> {
    return try {
        repository.crmApi.getAvailableCouponCount(params)
    } catch (t: Throwable) {
        t.printStackTrace()
        if (t is HttpException) {
            // 401: the session is no longer valid
            if (t.code() == 401) {
                TokenManager.invalidateToken()
            }
        }
        // The try expression's value is the function result, so this branch must produce the same
        // BaseModel<CountModel> type as the success branch.
        ApiException.from(t).toResponse()
    }
}
