/*
 * Creates a user tag from a params map via the CRM API, folding every failure into the returned
 * BaseModel.
 */
package com.fensaren.data.crm.repository

import app.crm.api.CrmApi
import com.fensaren.project_common.net.TokenManager
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun createTagCall(crmApi: CrmApi, params: Map<String, Any>): BaseModel<Any> {
    return try {
        crmApi.createUserTag(params)
    } catch (e: Throwable) {
        // Every Throwable is logged first, whatever its type or status.
        e.printStackTrace()
        // 401 处理
        if(e is HttpException && e.code() == 401){
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
