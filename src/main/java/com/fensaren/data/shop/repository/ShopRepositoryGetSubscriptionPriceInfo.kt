package com.fensaren.data.shop.repository

import app.network2.TokenState
import com.fensaren.data.subscription.model.SubscriptionPriceModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * Takes no shop or supplier id; on failure the returned BaseModel comes from ApiException.from
 * rather than a thrown exception.
 */
suspend fun ShopRepository.getSubscriptionPriceInfo(): BaseModel<SubscriptionPriceModel> {
    return try {
        getShopApi().getSubscriptionPrice()
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        if (throwable is HttpException && throwable.code() == 401) {
            TokenState.shared.invalidateToken()
        }
        ApiException.from(throwable).toResponse()
    }
}
