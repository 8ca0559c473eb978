/*
 * Loads one shop's settings by id. On failure it logs the stack trace and returns an error
 * BaseModel built from the exception.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun ShopRepository.getShopSetting(shopId: String): BaseModel<ShopSettingModel> {
    return try {
        getShopApi().getShopSetting(shopId)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        // A 401 response clears the token through TokenManager before the error result is built.
        if (throwable is HttpException && throwable.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(throwable).toResponse()
    }
}
