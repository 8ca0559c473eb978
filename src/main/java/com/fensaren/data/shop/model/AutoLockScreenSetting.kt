package com.fensaren.data.shop.model

/**
 * When the till locks its screen by itself (the shop's operate_setting.auto_lock_screen_setting):
 * after a checkout, after dishes are ordered, after an order is cancelled.
 */
data class AutoLockScreenSetting(
    val after_checkout: Boolean? = null,
    val after_order_dishes: Boolean? = null,
    val after_cancel_order: Boolean? = null,
)
