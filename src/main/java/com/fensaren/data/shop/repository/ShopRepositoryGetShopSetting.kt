package com.fensaren.data.shop.repository

import app.network2.TokenState
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * Same request and error handling as getShopSettingPad; a blank shopId is passed to the API
 * unchanged.
 */
suspend fun ShopRepository.getShopSetting(shopId: String): BaseModel<ShopSettingModel> {
    return try {
        getShopApi().getShopSetting(shopId)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        if (throwable is HttpException && throwable.code() == 401) {
            TokenState.shared.invalidateToken()
        }
        ApiException.from(throwable).toResponse()
    }
}
