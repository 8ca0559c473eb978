/*
 * Fetches, for the current shop, the channel model from deliveryApi.getRefundNotAllowedChannels,
 * using the shop id from shopRepository. It returns that response unchanged, or an error response
 * on failure.
 */
package com.fensaren.module_delivery.common.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.delivery.common.model.RefundNotAllowChannelModel
import com.fensaren.module_common.net.ApiException
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_common.utils.ShopUtil
import error.ApiExceptionHandler
import retrofit2.HttpException
import http.ErrorFactory

suspend fun DeliveryRepository.getCODRefundAllowChannelListRequest(showToast: Boolean = true): BaseModel<RefundNotAllowChannelModel> {
    return try {
        // Without a connection, fail right away with a synthetic HTTP error
        if (!NetworkUtils.isConnected()) {
            throw HttpException(ErrorFactory.create(-1, null))
        }
        // The response is returned as it is, and unlike the merchant list request, no filtering is
        // applied.
        deliveryApi.getRefundNotAllowedChannels(ShopUtil.getShopId(shopRepository))
    } catch (e: Throwable) {
        e.printStackTrace()
        val apiException = ApiException.from(e)
        ApiExceptionHandler.handleApiError(apiException, showToast)
        apiException.toResponse()
    }
}
