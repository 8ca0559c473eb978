package com.fensaren.data.shop.repository

import app.network2.TokenState
import com.fensaren.data.shop.model.FenveTixSettingModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun ShopRepository.getFenveTixSetting(shopId: String): BaseModel<FenveTixSettingModel> {
    return try {
        shopApi.getFenveTixSetting(shopId)
    } catch (e: Throwable) {
        e.printStackTrace()
        // HttpException is Retrofit's error for a non-2xx response; code() gives its HTTP status,
        // checked here for 401.
        if (e is HttpException && e.code() == 401) {
            TokenState.shared.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
