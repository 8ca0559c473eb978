/*
 * Calls the CRM QR-code scan endpoint with a CRM user id, turning any failure into a returned
 * BaseModel.
 */
package com.fensaren.data.crm.repository

import app.crm.api.CrmApi
import com.fensaren.project_common.net.TokenManager
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun scanUserQrCodeCall(crmApi: CrmApi, crmUserId: String): BaseModel<Any> {
    return try {
        crmApi.scanCrmQrcode(crmUserId)
    } catch (e: Throwable) {
        e.printStackTrace()
        // 401 处理
        if(e is HttpException && e.code() == 401){
            // The token is cleared as a side effect; the call is not retried here.
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
