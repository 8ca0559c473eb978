/*
 * Pulls pages of Shopee orders through a request the caller supplies and hands each page to the
 * repository. It then fetches and pushes the detail of every order the push response lists. Paging
 * continues from next_id and next_timestamp while the server flags more data; an empty page or a
 * failed push ends the loop. showRequestError sets a shared ValidityStatus flag on a token-invalid
 * error or either listed code, and later calls to getAndPushShopeeOrderList then return at once.
 */
package com.fensaren.module_delivery.common.ext

import androidx.lifecycle.ViewModel
import com.fensaren.module_common.ext.handleError
import com.fensaren.module_delivery.common.ext.request
import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.net.ApiError
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_delivery.common.model.OrderIdModel
import com.fensaren.module_delivery.shopee_food.order.model.ShopeeFoodOrderListPushModel
import com.fensaren.module_delivery.shopee_food.repository.ShopeeFoodRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.validity.ValidityStatus

suspend fun getAndPushShopeeOrderList(
    model: ViewModel,
    repository: ShopeeFoodRepository,
    orderType: String,
    requestShopeeOrder: suspend (String, Long) -> String
) = withContext(Dispatchers.IO) {
    // Skips all work once showRequestError has marked the status invalid.
    if (ValidityStatus.isInvalid()) return@withContext
    // The cursor starts at "0" and 0, so the first request fetches from the beginning.
    var lastId = "0"
    var lastTimestamp = 0L
    while (true) {
        val resultNoData = model.requestShopee {
            requestShopeeOrder(lastId, lastTimestamp)
        }
        if (resultNoData.isEmpty()) break
        val listModel = model.request<BaseModel<ShopeeFoodOrderListPushModel>> {
            repository.pushShopeeFoodOrderList(resultNoData, orderType)
        }
        if (listModel.isSuccess()) {
            model.getDetailAndPush(listModel.data?.req_order_list, repository)
        }
        // Keep paging while the server reports more data
        if (listModel.isSuccess() && listModel.data?.req_more_data == true) {
            // A missing cursor falls back to "0" and 0, which asks for the first page again.
            lastId = listModel.data?.next_id ?: "0"
            lastTimestamp = listModel.data?.next_timestamp ?: 0L
        } else break
    }
}

suspend fun ViewModel.getDetailAndPush(
    listData: List<OrderIdModel>?,
    repository: ShopeeFoodRepository
) {
    listData?.forEach { channelOrderNoModel ->
        val loadData =
            requestShopee { repository.getOrderDetail(channelOrderNoModel.orderId) }
        // An empty detail skips the push for that order only, and the loop moves on to the next.
        if (loadData.isNotEmpty()) {
            repository.pushShopeeFoodOrderDetail(channelOrderNoModel, loadData)
        }
    }
}

/**
 * Sends any error to showRequestError, with toasts off unless the caller asks for them.
 */
suspend inline fun <reified T> ViewModel.requestShopee(
    showToast: Boolean = false,
    crossinline api: suspend () -> T
): T = request(showToast, { showRequestError(showToast, it) }) { api() }

fun ViewModel.showRequestError(showToast: Boolean, error: ApiResult.Error) {
    handleError(showToast, error) { error ->
        if (error.errorType == ApiError.TokenInvalid || error.errorCode == 200020 || error.errorCode == 1130001) {
            // Later calls to getAndPushShopeeOrderList check this flag at their start and do
            // nothing.
            ValidityStatus.setInvalid()
            return@handleError true
        }
        false
    }
}
