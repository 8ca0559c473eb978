/*
 * Updates a customer's delivery address through the CRM API, returning its BaseModel or, on any
 * thrown error, one produced by ApiException.
 */
package com.fensaren.data.crm.repository

import app.crm.api.CrmApi
import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.crm.model.UpdateCustomerDeliveryAddress
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun updateDeliveryAddressCall(crmApi: CrmApi,address: UpdateCustomerDeliveryAddress): BaseModel<Any> {
    return try {
        crmApi.updateDeliveryAddress(address)
    } catch (e: Throwable) {
        e.printStackTrace()
        // 401 处理
        if(e is HttpException && e.code() == 401){
            TokenManager.invalidateToken()
        }
        // Non-401 HTTP errors and non-HTTP failures reach this line with the token untouched.
        ApiException.from(e).toResponse()
    }
}
