package com.fensaren.data.shop.model

/**
 * How online orders are handled: accepted automatically, and how strongly new ones are notified.
 */
data class OnlineOrderStatusSettingModel(
    val is_auto_accept_online_order: Boolean? = null,
    val new_order_strongly_notify_status: String? = null,
)
