package com.fensaren.data.order.data_source

import app.evlatra.OrderApi
import com.fensaren.data.order.model.OngoingOrderItemModel
import com.fensaren.data.order.model.OngoingOrderModel

/** Pages through the orders in progress. */
class OngoingOrderListPagingSource(
    private val orderApi: OrderApi,
    queryParams: Map<String, Any?>,
    pageSize: Int,
) : OrderListPagingSource<OngoingOrderItemModel, OngoingOrderModel>(queryParams, pageSize) {

    override suspend fun fetch(request: Map<String, Any>) = orderApi.getProcessingOrderList(request)

    override fun pageOf(data: OngoingOrderModel?) = data?.items to data?.total
}
