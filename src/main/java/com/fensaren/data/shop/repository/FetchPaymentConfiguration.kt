/*
 * Fetches a shop's payment configuration from shopApi as a BaseModel. Failures are caught, logged
 * and mapped to an error BaseModel.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.shop.model.PaymentConfigurationModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun ShopRepository.getPaymentConfiguration(shopId: String): BaseModel<PaymentConfigurationModel> {
    try {
        return shopApi.getPaymentConfiguration(shopId = shopId)
    } catch (e: Throwable) {
        // The stack trace is printed before the 401 check, so every caught failure is logged
        // whatever its kind.
        e.printStackTrace()
        if (e is HttpException && e.code() == 401)
            TokenManager.invalidateToken()
        return ApiException.fromThrowable(e).toResponse()
    }
}
