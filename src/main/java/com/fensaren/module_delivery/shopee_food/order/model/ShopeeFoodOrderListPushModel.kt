/*
 * Holds a pushed order-list notice: whether more orders must be read, where reading continues, and
 * which order ids to read.
 */
package com.fensaren.module_delivery.shopee_food.order.model

import com.fensaren.module_delivery.common.model.OrderIdModel

data class ShopeeFoodOrderListPushModel(
    // 是否需要读取更多的订单
    var req_more_data: Boolean,
    // 需要读取订单Id
    var next_id: String? = "",
    var next_timestamp: Long = 0,
    var req_order_list: MutableList<OrderIdModel>? = null
)
