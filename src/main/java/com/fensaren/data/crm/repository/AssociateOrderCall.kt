/*
 * Sends an associate-order change to the CRM API, returning a BaseModel on success and failure
 * alike so no exception reaches the caller.
 */
package com.fensaren.data.crm.repository

import app.crm.api.CrmApi
import com.fensaren.project_common.net.TokenManager
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun associateOrderCall(crmApi: CrmApi, isCancel: Boolean,params: Map<String, Any>): BaseModel<Any> {
    return try {
        // True goes to cancelAssociateOrder, false to updateAssociateOrder; both get the same
        // params map.
        if(isCancel){
            crmApi.cancelAssociateOrder(params)
        }else{
            crmApi.updateAssociateOrder(params)
        }

    } catch (e: Throwable) {
        e.printStackTrace()
        // 401 处理
        if(e is HttpException && e.code() == 401){
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
