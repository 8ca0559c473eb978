/*
 * Requests the FenveTixSetting model for a shop from the shop API. Failures come back as an error
 * BaseModel and are not rethrown.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.shop.model.FenveTixSettingModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun ShopRepository.getFenveTixSetting(shopId: String): BaseModel<FenveTixSettingModel> {
    return try {
        shopApi.getFenveTixSetting(shopId)
    } catch (e: Throwable) {
        e.printStackTrace()
        // A non-HTTP error, such as a network IOException, is not an HttpException, so it skips
        // the token step.
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
