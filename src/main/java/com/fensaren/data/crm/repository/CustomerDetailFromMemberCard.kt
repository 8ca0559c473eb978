/*
 * Fetches a customer by member card and shop id, returning the API's BaseModel<CustomerModel> or,
 * if the call throws, an error BaseModel from ApiException.
 */
package com.fensaren.data.crm.repository

import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException

suspend fun customerDetailFromMemberCard(
    repository: CRMRepository,
    memberCard: String,
    shopId: String
): BaseModel<CustomerModel> {
    return try {
        // Argument order matters: memberCard comes first, then shopId, matching the API method's
        // parameters.
        repository.crmApi.getCustomerByMemberCard(memberCard, shopId)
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
