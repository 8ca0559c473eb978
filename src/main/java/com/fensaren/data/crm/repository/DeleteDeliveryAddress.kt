/*
 * Asks the CRM API to delete a delivery address described by params and returns its
 * BaseModel<Any>; thrown errors come back as an error BaseModel rather than propagating.
 */
package com.fensaren.data.crm.repository

import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException

suspend fun deleteDeliveryAddress(repository: CRMRepository, params: Map<String, Any>): BaseModel<Any> {
    return try {
        repository.crmApi.deleteDeliveryAddress(params)
    } catch (t: Throwable) {
        t.printStackTrace()
        if (t is HttpException) {
            // 401: the session is no longer valid
            if (t.code() == 401) {
                // Callers see this token invalidation as a side effect, even though the function
                // still returns normally.
                TokenManager.invalidateToken()
            }
        }
        ApiException.from(t).toResponse()
    }
}
