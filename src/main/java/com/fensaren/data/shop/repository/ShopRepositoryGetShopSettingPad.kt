package com.fensaren.data.shop.repository

import app.network2.TokenState
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun ShopRepository.getShopSettingPad(shopId: String): BaseModel<ShopSettingModel> {
    return try {
        getShopApi().getShopSetting(shopId)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        // A 401 means the server rejected the token, so it is invalidated here before the error
        // response is returned.
        if (throwable is HttpException && throwable.code() == 401) {
            TokenState.shared.invalidateToken()
        }
        ApiException.from(throwable).toResponse()
    }
}
