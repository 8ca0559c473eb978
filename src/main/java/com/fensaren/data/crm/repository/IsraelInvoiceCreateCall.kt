/*
 * Creates an Israel invoice for one shop via the CRM API; shopId and model pass through unchanged,
 * and failures return as a BaseModel.
 */
package com.fensaren.data.crm.repository

import app.crm.api.CrmApi
import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.crm.model.IsraelInvoiceCreateModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun israelInvoiceCreateCall(crmApi: CrmApi, shopId: String, model: IsraelInvoiceCreateModel): BaseModel<Any> {
    return try {
        crmApi.createIsraelInvoice(shopId, model)
    } catch (e: Throwable) {
        e.printStackTrace()
        // 401 处理
        if(e is HttpException && e.code() == 401){
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
