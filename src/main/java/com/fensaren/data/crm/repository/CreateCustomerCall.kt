/*
 * Creates a customer via the CRM API and returns its BaseModel; any thrown error becomes a
 * response instead of propagating.
 */
package com.fensaren.data.crm.repository

import app.crm.api.CrmApi
import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun createCustomerCall(crmApi: CrmApi, customerModel: CustomerModel): BaseModel<CustomerModel> {
    return try {
        crmApi.createCustomer(customerModel)
    } catch (e: Throwable) {
        e.printStackTrace()
        // 401 处理
        if(e is HttpException && e.code() == 401){
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
