package com.fensaren.module_delivery.common.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_common.net.ApiException
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_delivery.order_list.model.OrderQuantityModel
import error.ApiExceptionHandler
import http.ErrorFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

suspend fun DeliveryRepository.getDeliveryCountList(
    showErrToast: Boolean = true,
    queryParams: Map<String, Any>
): BaseModel<OrderQuantityModel> {
    // Runs on Dispatchers.IO, so callers may invoke it from the main thread without blocking it.
    return withContext(Dispatchers.IO) {
        try {
            if (!NetworkUtils.isConnected()) {
                // When NetworkUtils.isConnected() is false, no request is sent and this -1 error takes the
                // same catch path as a real failure.
                throw HttpException(ErrorFactory.create(-1, null))
            }
            deliveryApi.getUnclosedOrderCount(queryParams)
        } catch (e: Throwable) {
            // Any failure is turned into an error response instead of being rethrown
            e.printStackTrace()
            val exception = ApiException.from(e)
            ApiExceptionHandler.handleApiError(exception, showErrToast)
            exception.toResponse()
        }
    }
}
