package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.shop.model.ReportSettingModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

// Loads the report setting; on failure logs it, invalidates the token on 401 and returns the error as a response.
internal suspend fun ShopRepository.reportSettingOrError(shopId: String): BaseModel<ReportSettingModel> {
    return try {
        getShopApi().getReportSetting(shopId)
    } catch (t: Throwable) {
        t.printStackTrace()
        // Only a Retrofit HttpException carries a status code; network or parsing failures keep
        // the token.
        if (t is HttpException && t.code() == 401) {
            TokenManager.invalidateToken()
        }

        // Every failure returns a BaseModel, so callers never see an exception.
        ApiException.Companion.from(t).toResponse()
    }
}
