/*
 * Sends updated taxpayer info to the CRM API and always yields a BaseModel, converting thrown
 * errors rather than rethrowing them.
 */
package com.fensaren.data.crm.repository

import app.crm.api.CrmApi
import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.crm.model.UpdateTaxpayerInfoModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun taxpayerUpdateCall(crmApi: CrmApi, model: UpdateTaxpayerInfoModel): BaseModel<Any> {
    return try {
        // Success returns the API's BaseModel as is; no status check happens here.
        crmApi.updateTaxpayerInfo(model)
    } catch (e: Throwable) {
        e.printStackTrace()
        // 401 处理
        if(e is HttpException && e.code() == 401){
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
