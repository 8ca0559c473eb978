package com.fensaren.data.order.data_source

import app.evlatra.OrderApi
import com.fensaren.data.order.model.NewOnlineOrderItemModel
import com.fensaren.data.order.model.NewOnlineOrderListModel

/** Pages through the online (delivery) orders. */
class OnlineOrderListPagingSource(
    private val orderApi: OrderApi,
    queryParams: Map<String, Any?>,
    pageSize: Int,
) : OrderListPagingSource<NewOnlineOrderItemModel, NewOnlineOrderListModel>(queryParams, pageSize) {

    override suspend fun fetch(request: Map<String, Any>) = orderApi.getDeliveryOrderHistory(request)

    override fun pageOf(data: NewOnlineOrderListModel?) = data?.items to data?.total
}
