/*
 * The shop's feature switches as the server sends them; any may be missing.
 */
package com.fensaren.data.shop.model

data class FeatureSetting(
    val shift: Boolean? = null,
    val cash_drawer: Boolean? = null,
    val delivery_integration: Boolean? = null,
    val inventory: Boolean? = null,
    val menu: Boolean? = null,
    val printer: Boolean? = null,
    val promotion_page: Boolean? = null,
    val report: Boolean? = null,
    val sales: Boolean? = null,
    val table: Boolean? = null,
    val crm: Boolean? = null,
    val order_extra_option_modifier: Boolean? = null,
    val checkout_confirm: Boolean? = null,
    val upload_print_log: Boolean? = null,
    val fare_v2: Boolean? = null,
    val table_layout: Boolean? = null,
    val table_setting: FeatureTableSetting? = null,
    val bill: Boolean? = null,
    val is_12_hour_schedule: Boolean? = null,
    val caller_id: Boolean? = null,
)

/**
 * The table part of the feature switches, as the server sends it.
 */
data class FeatureTableSetting(
    val table_qr_code: Boolean? = null,
)
