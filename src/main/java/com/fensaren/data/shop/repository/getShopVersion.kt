/*
 * Queries shop versions with a parameter map built by the caller. Returns the API's BaseModel, or
 * a converted error BaseModel if anything is thrown.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.shop.model.ShopVersionModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun ShopRepository.getShopVersion(params: Map<*, *>): BaseModel<ShopVersionModel> {
    return try {
        // Type erasure means this cast is not checked at runtime, so keys that are not Strings
        // pass through it without failing here.
        @Suppress("UNCHECKED_CAST")
        shopApi.queryShopVersions(params as Map<String, Any>)
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
