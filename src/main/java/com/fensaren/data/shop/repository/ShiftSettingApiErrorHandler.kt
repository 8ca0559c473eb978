package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.change_schedule.model.ShiftSettingModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

// Loads the shift setting; on failure logs it, invalidates the token on 401 and returns the error as a response.
internal suspend fun ShopRepository.shiftSettingOrError(shopId: String): BaseModel<ShiftSettingModel> {
    return try {
        getShopApi().getShiftSetting(shopId)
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
