/*
 * Loads shop settings for the pad variant with the same getShopSetting request as the non-pad
 * call, and wraps any failure into an error BaseModel.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun ShopRepository.getShopSettingPad(shopId: String): BaseModel<ShopSettingModel> {
    return try {
        getShopApi().getShopSetting(shopId)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        // Failures without an HTTP status skip this check and only produce the error result.
        if (throwable is HttpException && throwable.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(throwable).toResponse()
    }
}
