package com.fensaren.data.shop.repository

import app.network2.TokenState
import com.fensaren.data.shop.model.PaymentConfigurationModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun ShopRepository.getPaymentConfiguration(shopId: String): BaseModel<PaymentConfigurationModel> {
    try {
        return shopApi.getPaymentConfiguration(shopId = shopId)
    } catch (e: Throwable) {
        // The stack trace is printed for every failure, including the 401 case that also clears
        // the token.
        e.printStackTrace()
        if (e is HttpException && e.code() == 401)
            TokenState.shared.invalidateToken()
        return ApiException.fromThrowable(e).toResponse()
    }
}
