/*
 * The shop's setting (shop_setting): its service type and order types, and the bar-tab setting.
 */
package com.fensaren.data.shop.model

data class ShopSettingModel(
    val setting: ShopSettingItemModel? = null,
    val bar_tab_setting: BarTabSettingItemModel? = null,
)

data class ShopSettingItemModel(
    val service_type: String? = null,
    val support_order_types: List<String>? = null,
)

/**
 * Whether bar tabs are open in the shop.
 */
data class BarTabSettingItemModel(
    val is_open: Boolean? = null,
)
