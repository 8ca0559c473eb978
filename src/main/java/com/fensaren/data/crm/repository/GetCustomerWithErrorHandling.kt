/*
 * Lists customers matching the given query map through crmApi and returns the paged BaseModel.
 * Failures are caught, printed, and converted by ApiException into a BaseModel of the same type.
 */
package com.fensaren.data.crm.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun CRMRepository.getCustomerWithErrorHandling(queryParams: Map<String, Any?>): BaseModel<BaseListModel<CustomerModel>> = try {
    this.crmApi.listCustomers(queryParams)
} catch (e: Throwable) {
    e.printStackTrace()

    // Token invalidation happens only for HTTP 401, never for other codes.
    if (e is HttpException && e.code() == 401) {
        // handle http 401 exception
        TokenManager.invalidateToken()
    }

    ApiException.from(e).toResponse()
}
