package com.fensaren.data.crm.repository

import app.crm.api.CrmApi
import app.network2.TokenState
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * Never throws; a 401 also invalidates the shared token.
 */
suspend fun createCustomerCall(crmApi: CrmApi, customerModel: CustomerModel): BaseModel<CustomerModel> {
    return try {
        crmApi.createCustomer(customerModel)
    } catch (e: Throwable) {
        e.printStackTrace()
        // 401 处理
        if(e is HttpException && e.code() == 401){
            TokenState.shared.invalidateToken()
        }
        // The error response has the same BaseModel<CustomerModel> type as a success, so callers
        // handle one type.
        ApiException.from(e).toResponse()
    }
}
