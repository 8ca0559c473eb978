/*
 * Fetches a customer by phone number and shop id; a successful call returns the API's
 * BaseModel<CustomerModel>, and a failed one returns a converted error model.
 */
package com.fensaren.data.crm.repository

import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException

suspend fun customerDetailFromPhone(
    repository: CRMRepository,
    phone: String,
    shopId: String
): BaseModel<CustomerModel> {
    return try {
        repository.crmApi.getCustomerByPhone(phone, shopId)
    } catch (t: Throwable) {
        // Logging runs for every failure before the 401 check, so non-HTTP errors are printed too.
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
