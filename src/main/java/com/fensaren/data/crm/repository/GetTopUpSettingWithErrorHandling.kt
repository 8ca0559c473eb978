/*
 * Reads the top-up setting for a company id through crmApi. Any Throwable is printed and turned
 * into an error BaseModel, so the caller checks the model instead of catching.
 */
package com.fensaren.data.crm.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.crm.model.TopUpSettingModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun CRMRepository.getTopUpSettingWithErrorHandling(companyId: String): BaseModel<TopUpSettingModel> = try {
    this.crmApi.getTopUpSetting(companyId)
} catch (e: Throwable) {
    e.printStackTrace()

    // Only status 401 invalidates the token.
    if (e is HttpException && e.code() == 401) {
        // handle http 401 exception
        TokenManager.invalidateToken()
    }

    ApiException.from(e).toResponse()
}
