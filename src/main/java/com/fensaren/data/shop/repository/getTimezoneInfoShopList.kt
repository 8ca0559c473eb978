/*
 * Fetches the timezone info shop list for a user id from the shop API and wraps thrown failures as
 * an error BaseModel.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.shop.model.TimezoneInfoShopListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun ShopRepository.getTimezoneInfoShopList(userId: String): BaseModel<TimezoneInfoShopListModel> {
    return try {
        shopApi.getTimezoneInfoShopList(userId)
    } catch (e: Throwable) {
        // The stack trace is printed before conversion, so the original exception still shows on
        // standard error while callers only get the BaseModel.
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
