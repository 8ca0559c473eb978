/*
 * Forwards the parameters to shopApi.updateReportCycleTime, so this report setting update goes
 * through the report cycle time call, and maps failures to an error BaseModel.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

internal suspend fun ShopRepository.updateReportSetting(params: Map<String, Any>): BaseModel<Any> {
    try {
        return shopApi.updateReportCycleTime(params)
    }catch (e: Throwable) {
        e.printStackTrace()
        if(e is HttpException)
            // A 401 status invalidates the token held by TokenManager.
            if(e.code()==401) {
                TokenManager.invalidateToken()
        }
        return ApiException.fromThrowable(e).toResponse<Any>()
    }
}
