/*
 * Requests subscription price info, which needs no argument, and returns an error BaseModel rather
 * than throwing when the call fails.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.subscription.model.SubscriptionPriceModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun ShopRepository.getSubscriptionPriceInfo(): BaseModel<SubscriptionPriceModel> {
    return try {
        getShopApi().getSubscriptionPrice()
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        // The status check runs only for HttpException, so any other failure leaves the token
        // alone.
        if (throwable is HttpException && throwable.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(throwable).toResponse()
    }
}
