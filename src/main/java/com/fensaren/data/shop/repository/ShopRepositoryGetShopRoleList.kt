/*
 * Queries one shop's role list and converts any thrown failure into an error BaseModel, so callers
 * get a result either way.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.shop.model.ShopRoleListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun ShopRepository.getShopRoleList(shopId: String): BaseModel<ShopRoleListModel> {
    return try {
        getShopApi().queryShopRoles(mapOf("shop_id" to shopId))
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        // Only an HTTP 401 invalidates the token; other failures just become an error result.
        if (throwable is HttpException && throwable.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(throwable).toResponse()
    }
}
