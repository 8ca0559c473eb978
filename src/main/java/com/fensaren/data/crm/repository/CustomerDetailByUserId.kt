/*
 * Looks up one customer by user id and returns the API's BaseModel<CustomerModel>; on any
 * throwable it returns a converted error response instead.
 */
package com.fensaren.data.crm.repository

import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException

suspend fun customerDetail(repository: CRMRepository, userId: String): BaseModel<CustomerModel> {
    return try {
        // userId is sent as given, with no blank or empty check here.
        repository.crmApi.getCustomerByUserId(userId)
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
