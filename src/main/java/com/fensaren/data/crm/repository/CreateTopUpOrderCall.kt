package com.fensaren.data.crm.repository

import app.crm.api.CrmApi
import app.network2.TokenState
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * No exception escapes: the error becomes a BaseModel, and a 401 response also invalidates the
 * shared token.
 */
suspend fun createTopUpOrderCall(crmApi: CrmApi, params: Map<String, Any>): BaseModel<Any> {
    return try {
        crmApi.createTopUp(params)
    } catch (e: Throwable) {
        e.printStackTrace()
        // 401 处理
        if(e is HttpException && e.code() == 401){
            TokenState.shared.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
