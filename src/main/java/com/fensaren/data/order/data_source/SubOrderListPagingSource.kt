package com.fensaren.data.order.data_source

import app.evlatra.OrderApi
import com.fensaren.data.order.model.OrderItemModel
import com.fensaren.data.order.model.OrderModel

/** Pages through the sub-orders. */
class SubOrderListPagingSource(
    private val orderApi: OrderApi,
    queryParams: Map<String, Any?>,
    pageSize: Int,
) : OrderListPagingSource<OrderItemModel, OrderModel>(queryParams, pageSize) {

    override suspend fun fetch(request: Map<String, Any>) = orderApi.querySubOrders(request)

    override fun pageOf(data: OrderModel?) = data?.items to data?.total
}
