package com.fensaren.data.shop.repository

import app.network2.TokenState
import com.fensaren.data.shop.model.DeliveryPlatformListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * Failures never reach the caller as exceptions; every Throwable from the call is turned into an
 * error BaseModel.
 */
suspend fun ShopRepository.getDeliveryPlatformList(
    country: String
): BaseModel<DeliveryPlatformListModel> {
    try {
        return shopApi.queryDeliveryPlatforms(
            mapOf("country" to country)
        )
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401)
            TokenState.shared.invalidateToken()
        return ApiException.fromThrowable(e).toResponse()
    }
}
