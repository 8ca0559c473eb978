package com.fensaren.data.shop.repository

import app.network2.TokenState
import com.fensaren.data.shop.model.PinLoginSupportModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun ShopRepository.getPinLoginSupport(shopId:String): BaseModel<PinLoginSupportModel> {
    try {
        // A success is returned as is; any error, a 401 included, yields the BaseModel built by
        // ApiException.fromThrowable.
        return shopApi.getPinLoginSupport(shopId = shopId)
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401)
            TokenState.shared.invalidateToken()
        return ApiException.fromThrowable(e).toResponse()
    }
}
