package com.fensaren.data.shop.repository

import app.network2.TokenState
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * params reaches queryShopDetailItem unchanged; this function adds no keys of its own, so the
 * caller supplies them all.
 */
suspend fun ShopRepository.getShopDetailModel(params: Map<String, String>): BaseModel<ShopModelItem> {
    try {
        return shopApi.queryShopDetailItem(params)
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401)
            TokenState.shared.invalidateToken()
        return ApiException.fromThrowable(e).toResponse()
    }

}
