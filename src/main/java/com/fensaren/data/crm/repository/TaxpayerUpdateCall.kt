package com.fensaren.data.crm.repository

import app.crm.api.CrmApi
import app.network2.TokenState
import com.fensaren.data.crm.model.UpdateTaxpayerInfoModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * Failures do not propagate: they are printed, then turned into a BaseModel through ApiException.
 */
suspend fun taxpayerUpdateCall(crmApi: CrmApi, model: UpdateTaxpayerInfoModel): BaseModel<Any> {
    return try {
        crmApi.updateTaxpayerInfo(model)
    } catch (e: Throwable) {
        e.printStackTrace()
        // 401 处理
        if(e is HttpException && e.code() == 401){
            // The token is invalidated only for HTTP 401.
            TokenState.shared.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
