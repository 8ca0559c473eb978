/*
 * Fetches a shop's TimezoneShopInfoModel by calling shopApi.getStoreInfo and returns the API's
 * BaseModel unchanged on success.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.shop.model.TimezoneShopInfoModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun ShopRepository.getTimezoneShopInfo(shopId:String): BaseModel<TimezoneShopInfoModel> {
    try {
        return shopApi.getStoreInfo(shopId = shopId)
    } catch (e: Throwable) {
        e.printStackTrace()
        // Only a 401 HttpException touches TokenManager; every other failure is just logged and
        // converted.
        if (e is HttpException && e.code() == 401)
            TokenManager.invalidateToken()
        return ApiException.fromThrowable(e).toResponse()
    }
}
