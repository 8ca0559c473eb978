/*
 * Requests a shop's payment device list from ghlPayApi, not shopApi. Failures are logged, a 401
 * invalidates the token, and an error BaseModel is returned.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.checkout.model.PayDeviceListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * checkConnect defaults to null and is passed through as is, with platform and method.
 */
suspend fun ShopRepository.getPayDeviceList(shopId: String, platform:String, method:String,checkConnect:Boolean?=null): BaseModel<PayDeviceListModel> {
    try {
        return ghlPayApi.getPayDeviceListCall(shopId = shopId, platform = platform, method = method, checkConnect = checkConnect)
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401)
            TokenManager.invalidateToken()
        // Callers get a BaseModel either way, so they must check it for an error rather than catch
        // exceptions.
        return ApiException.fromThrowable(e).toResponse()
    }

}
