/*
 * Loads the channels on which refunds are allowed for the current shop, whose id ShopUtil derives
 * from shopRepository. The call runs on the IO dispatcher, and any failure becomes an error
 * BaseModel after ApiExceptionHandler processes it.
 */
package com.fensaren.module_delivery.common.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.delivery.common.model.RefundAllowChannelModel
import com.fensaren.module_common.net.ApiException
import com.fensaren.module_common.request.base.BaseModel
import error.ApiExceptionHandler
import http.ErrorFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import com.fensaren.module_common.utils.ShopUtil

suspend fun DeliveryRepository.getRefundAllowChannelList(
    showErrToast: Boolean = true,
): BaseModel<RefundAllowChannelModel> {
    return withContext(Dispatchers.IO) {
        try {
            if (!NetworkUtils.isConnected()) {
                throw HttpException(ErrorFactory.create(-1, null))
            }
            // The shop id lookup sits inside the try, so an error while resolving it reaches the
            // same handler as a failed request.
            deliveryApi.getRefundAllowedChannels(ShopUtil.getShopId(shopRepository))
        } catch (e: Throwable) {
            // Any failure is turned into an error response instead of being rethrown
            e.printStackTrace()
            // ApiException.from turns any Throwable, including the offline -1 HttpException, into
            // the single type that both the handler and toResponse() work on.
            val exception = ApiException.from(e)
            ApiExceptionHandler.handleApiError(exception, showErrToast)
            exception.toResponse()
        }
    }
}
