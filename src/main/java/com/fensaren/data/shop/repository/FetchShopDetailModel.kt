/*
 * Fetches one shop's detail item from shopApi using a parameter map built by the caller. Errors
 * come back as a BaseModel, not an exception.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun ShopRepository.getShopDetailModel(params: Map<String, String>): BaseModel<ShopModelItem> {
    try {
        // No keys are added or checked here, so the caller decides which query parameters are
        // sent.
        return shopApi.queryShopDetailItem(params)
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401)
            TokenManager.invalidateToken()
        return ApiException.fromThrowable(e).toResponse()
    }

}
