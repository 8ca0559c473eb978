/*
 * Loads the authorized merchant list for the current shop, using the shop id that
 * ShopUtil.getShopId reads from shopRepository. It drops merchants with an empty platform before
 * returning the response.
 */
package com.fensaren.module_delivery.common.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.export_delivery.model.AuthMerchantListModel
import com.fensaren.module_common.net.ApiException
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_common.utils.ShopUtil
import error.ApiExceptionHandler
import retrofit2.HttpException
import http.ErrorFactory

suspend fun DeliveryRepository.getAuthMerchantListRequest(showToast: Boolean = true): BaseModel<AuthMerchantListModel> {
    return try {
        // Without a connection, fail right away with a synthetic HTTP error
        if (!NetworkUtils.isConnected()) {
            throw HttpException(ErrorFactory.create(-1, null))
        }
        val response = deliveryApi.getAuthMerchantList(ShopUtil.getShopId(shopRepository))
        // Keep only merchants that have a platform set
        response.data?.merchantList =
            response.data?.merchantList?.filter { it.platform.isNotEmpty() } ?: emptyList()
        response
    } catch (e: Throwable) {
        e.printStackTrace()
        val apiException = ApiException.from(e)
        ApiExceptionHandler.handleApiError(apiException, showToast)
        apiException.toResponse()
    }
}
