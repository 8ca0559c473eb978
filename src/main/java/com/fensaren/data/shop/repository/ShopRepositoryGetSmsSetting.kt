/*
 * Fetches the SMS settings of one shop. Failures are logged, a 401 also invalidates the token, and
 * an error BaseModel is returned instead.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.shop.model.SmsSettingModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun ShopRepository.getSmsSetting(shopId: String): BaseModel<SmsSettingModel> {
    return try {
        getShopApi().getSmsSetting(shopId)
    } catch (throwable: Throwable) {
        // The trace is printed for every failure, before the status check runs.
        throwable.printStackTrace()
        if (throwable is HttpException && throwable.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(throwable).toResponse()
    }
}
