/*
 * Returns a shop's delivery setting through the same shop API call that getDeliverySetting makes,
 * with the same error handling.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.shop.model.DeliverySettingModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun ShopRepository.getDeliverySettingPad(shopId: String): BaseModel<DeliverySettingModel> {
    return try {
        // No pad-specific parameter is passed, so only shopId reaches the API.
        shopApi.getDeliverySetting(shopId)
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
