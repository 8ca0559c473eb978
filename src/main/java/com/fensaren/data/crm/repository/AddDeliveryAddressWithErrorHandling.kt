/*
 * Sends a customer delivery address through crmApi and returns its BaseModel; any Throwable is
 * caught and returned as a BaseModel built by ApiException instead of being rethrown.
 */
package com.fensaren.data.crm.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.crm.model.AddCustomerDeliveryAddress
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun CRMRepository.addDeliveryAddressWithErrorHandling(model: AddCustomerDeliveryAddress): BaseModel<Any> = try {
    this.crmApi.addDeliveryAddress(model)
} catch (e: Throwable) {
    e.printStackTrace()

    // Only an HTTP 401 invalidates the token; other failures are just converted.
    if (e is HttpException && e.code() == 401) {
        // handle http 401 exception
        TokenManager.invalidateToken()
    }

    ApiException.from(e).toResponse()
}
