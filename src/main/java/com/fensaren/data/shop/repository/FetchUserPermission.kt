package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.shop.model.UserPermission
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun ShopRepository.queryPermission(shopId:String): BaseModel<UserPermission> {
    try {
        // The device type is always sent as "tablet"; callers cannot pick another value through
        // this function.
        return shopApi.getUserPermission(shopId = shopId, deviceType = "tablet")
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401)
            TokenManager.invalidateToken()
        return ApiException.fromThrowable(e).toResponse()
    }
}
