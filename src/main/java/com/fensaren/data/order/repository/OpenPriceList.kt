/*
 * Fetches an order's open-price list. The result is a BaseListModel nested inside a BaseModel, and
 * failures are turned into a BaseModel of the same shape.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.order.model.detail_v2.OpenPriceListModel
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun getOpenPriceList(
    repository: OrderRepository,
    orderId: String,
    shopId: String
): BaseModel<BaseListModel<OpenPriceListModel>> {
    return try {
        repository.orderApi.getOpenPriceList(orderId = orderId, shopId = shopId)
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        // This returns a failed response instead of throwing, so a caller tells failure from
        // success by reading the BaseModel.
        ApiException.from(e).toResponse()
    }
}
