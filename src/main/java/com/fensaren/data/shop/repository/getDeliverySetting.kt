package com.fensaren.data.shop.repository

import app.network2.TokenState
import com.fensaren.data.shop.model.DeliverySettingModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun ShopRepository.getDeliverySetting(shopId: String): BaseModel<DeliverySettingModel> {
    // Any exception, including a network failure, is caught and returned as an error BaseModel
    // instead of thrown.
    return try {
        shopApi.getDeliverySetting(shopId)
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            TokenState.shared.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
