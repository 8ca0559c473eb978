/*
 * Asks the delivery API for the platform service status of the region from
 * AppConfig.getRegionCode(), on the IO dispatcher. It returns the API's BaseModel, or on failure
 * an error BaseModel produced from ApiException after ApiExceptionHandler has received it.
 */
package com.fensaren.module_delivery.common.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.delivery.common.model.DeliveryPlatformStatusModel
import com.fensaren.module_common.net.ApiException
import com.fensaren.module_common.request.base.BaseModel
import app.format.AppConfig
import error.ApiExceptionHandler
import http.ErrorFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

suspend fun DeliveryRepository.getDeliveryPlatformStatus(
    showErrToast: Boolean = true
): BaseModel<DeliveryPlatformStatusModel> {
    return withContext(Dispatchers.IO) {
        try {
            if (!NetworkUtils.isConnected()) {
                throw HttpException(ErrorFactory.create(-1, null))
            }
            // The region code is read at call time inside the try, so each call uses the current
            // value and any exception from reading it takes the same error path.
            deliveryApi.getPlatformServiceStatus(AppConfig.getRegionCode())
        } catch (e: Throwable) {
            // Any failure is turned into an error response instead of being rethrown
            e.printStackTrace()
            val exception = ApiException.from(e)
            ApiExceptionHandler.handleApiError(exception, showErrToast)
            exception.toResponse()
        }
    }
}
