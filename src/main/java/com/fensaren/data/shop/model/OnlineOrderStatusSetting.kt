package com.fensaren.data.shop.model

/**
 * How online orders are handled, as the server sends it.
 */
data class OnlineOrderStatusSetting(
    val is_auto_accept_online_order: Boolean? = null,
    val new_order_strongly_notify_status: String? = null,
)
