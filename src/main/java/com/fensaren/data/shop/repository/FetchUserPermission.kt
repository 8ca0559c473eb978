package com.fensaren.data.shop.repository

import app.network2.TokenState
import com.fensaren.data.shop.model.UserPermission
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun ShopRepository.queryPermission(shopId:String): BaseModel<UserPermission> {
    try {
        // The source is always sent as "tablet"; callers cannot pick another value through this
        // function.
        return shopApi.getUserPermission(shopId = shopId, source = "tablet")
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401)
            TokenState.shared.invalidateToken()
        return ApiException.fromThrowable(e).toResponse()
    }
}
