/*
 * The shop's feature switches with their defaults applied (see ShopUtil.toFeatureSettingModel).
 */
package com.fensaren.data.shop.model

data class FeatureSettingModel(
    val shift: Boolean = false,
    val cash_drawer: Boolean = false,
    val delivery_integration: Boolean = false,
    val inventory: Boolean = false,
    val menu: Boolean = false,
    val printer: Boolean = false,
    val promotion_page: Boolean = false,
    val report: Boolean = false,
    val sales: Boolean = false,
    val table: Boolean = false,
    val crm: Boolean = false,
    val order_extra_option_modifier: Boolean = false,
    val checkout_confirm: Boolean = true,
    val upload_print_log: Boolean = false,
    val fare_v2: Boolean = false,
    val table_layout: Boolean = false,
    val table_setting: TableQRSettingModel? = null,
    val bill: Boolean = false,
    val is_12_hour_schedule: Boolean = false,
    val caller_id: Boolean? = null,
)
