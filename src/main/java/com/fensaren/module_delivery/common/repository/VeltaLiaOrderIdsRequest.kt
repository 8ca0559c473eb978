package com.fensaren.module_delivery.common.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_common.net.ApiException
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_delivery.order_detail.model.OrderIdListModel
import error.ApiExceptionHandler
import veltalia.VeltaLiaUserUtil
import http.ErrorFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import com.fensaren.module_common.utils.ShopUtil

suspend fun DeliveryRepository.getVeltaLiaOrderIdsForDetail(
    showErrToast: Boolean = true,
): BaseModel<OrderIdListModel> {
    return withContext(Dispatchers.IO) {
        try {
            if (!NetworkUtils.isConnected()) {
                throw HttpException(ErrorFactory.create(-1, null))
            }
            // The shop id and the VeltaLia merchant id are both read at call time inside the try,
            // so an error in either lookup goes through the same handler.
            deliveryApi.queryVeltaLiaOrderIds(ShopUtil.getShopId(shopRepository), VeltaLiaUserUtil.readMerchantId())
        } catch (e: Throwable) {
            // Any failure is turned into an error response instead of being rethrown
            e.printStackTrace()
            // ApiException.from takes any Throwable, including the -1 HttpException thrown above.
            val exception = ApiException.from(e)
            ApiExceptionHandler.handleApiError(exception, showErrToast)
            exception.toResponse()
        }
    }
}
