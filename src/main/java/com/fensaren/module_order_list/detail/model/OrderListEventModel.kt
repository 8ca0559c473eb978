/*
 * Holds an event name with an optional payload of any type; the companion constants name the
 * list-refresh events.
 */
package com.fensaren.module_order_list.detail.model

class OrderListEventModel(
    val event: String = "",
    val data: Any? = null, ) {

    companion object {
        // 更新历史订单列表
        const val event_history_list_refresh: String = "event_history_list_refresh"
        // 更新待支付订单列表
        const val event_unpaid_list_refresh: String = "event_unpaid_list_refresh"
    }
}
