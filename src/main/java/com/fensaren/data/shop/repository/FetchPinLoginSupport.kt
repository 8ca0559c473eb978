/*
 * Fetches the PinLoginSupportModel for a shop from shopApi. On any thrown failure it returns a
 * BaseModel derived from ApiException instead.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.shop.model.PinLoginSupportModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun ShopRepository.getPinLoginSupport(shopId:String): BaseModel<PinLoginSupportModel> {
    try {
        return shopApi.getPinLoginSupport(shopId = shopId)
    } catch (e: Throwable) {
        e.printStackTrace()
        // An HTTP 401 (Unauthorized) invalidates the token through TokenManager before the error
        // response is built.
        if (e is HttpException && e.code() == 401)
            TokenManager.invalidateToken()
        return ApiException.fromThrowable(e).toResponse()
    }
}
