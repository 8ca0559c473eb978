/*
 * Gets a shop's operating setting through the shop API's getOperateSetting and turns any thrown
 * error into an error BaseModel.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun ShopRepository.getShopOperateSetting(shopId: String): BaseModel<ShopOperateSettingModel> {
    return try {
        shopApi.getOperateSetting(shopId)
    } catch (e: Throwable) {
        e.printStackTrace()
        // Status codes are checked only on an HttpException. A 403, for example, leaves the token
        // alone.
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
