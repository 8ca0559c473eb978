package com.fensaren.data.shop.repository

import app.network2.TokenState
import com.fensaren.data.shop.model.DeliverySettingModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun ShopRepository.getDeliverySettingPad(shopId: String): BaseModel<DeliverySettingModel> {
    return try {
        // This calls the same shopApi.getDeliverySetting endpoint as
        // ShopRepository.getDeliverySetting, with the same error handling.
        shopApi.getDeliverySetting(shopId)
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            TokenState.shared.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
