/*
 * Queries delivery platforms for one country through shopApi. Any thrown failure becomes a
 * BaseModel instead of propagating, and an HTTP 401 first invalidates the token.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.shop.model.DeliveryPlatformListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun ShopRepository.getDeliveryPlatformList(
    country: String
): BaseModel<DeliveryPlatformListModel> {
    try {
        // The country is sent as the only entry of the query map, under the key "country".
        return shopApi.queryDeliveryPlatforms(
            mapOf("country" to country)
        )
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401)
            TokenManager.invalidateToken()
        return ApiException.fromThrowable(e).toResponse()
    }
}
