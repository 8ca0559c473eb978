package com.fensaren.data.shop.repository

import app.network2.TokenState
import com.fensaren.data.shop.model.SmsSettingModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun ShopRepository.getSmsSetting(shopId: String): BaseModel<SmsSettingModel> {
    return try {
        getShopApi().getSmsSetting(shopId)
    } catch (throwable: Throwable) {
        // The stack trace is printed before conversion, so the exception stays visible once it
        // becomes a plain BaseModel.
        throwable.printStackTrace()
        if (throwable is HttpException && throwable.code() == 401) {
            TokenState.shared.invalidateToken()
        }
        ApiException.from(throwable).toResponse()
    }
}
