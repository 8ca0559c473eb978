package com.fensaren.data.shop.repository

import app.network2.TokenState
import com.fensaren.data.shop.model.ShopVersionModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun ShopRepository.getShopVersion(params: Map<*, *>): BaseModel<ShopVersionModel> {
    // Every Throwable from the query becomes a BaseModel error instead of propagating to the
    // caller.
    return try {
        shopApi.queryShopVersions(params)
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            TokenState.shared.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
