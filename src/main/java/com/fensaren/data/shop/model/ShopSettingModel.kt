/*
 * The shop's setting (shop_setting): its service type and order types, the bar-tab setting and
 * the services it offers.
 */
package com.fensaren.data.shop.model

data class ShopSettingModel(
    val setting: ShopSettingItemModel? = null,
    val bar_tab_setting: BarTabSettingItemModel? = null,
    /** The services the shop offers ("table_qr_code", "delivery", ...). */
    val provide_services: List<String>? = null,
)

data class ShopSettingItemModel(
    val service_type: String? = null,
    val support_order_types: List<String>? = null,
    val service_method: String? = null,
)

/**
 * The shop's bar tab setting as the server sends it: whether bar tabs are open, the pre-auth and
 * its default amount, the payment methods allowed, and when to warn about the tab's amount.
 */
data class BarTabSettingItemModel(
    val is_open: Boolean? = null,
    val is_open_pre_auth: Boolean? = null,
    val allow_payment_method: List<String>? = null,
    val pre_auth_payment_method: String? = null,
    val default_auth_amount: Long? = null,
    val shop_id: String? = null,
    val warning_amount: Long? = null,
    val warning_amount_percent: Int? = null,
)
