/*
 * The shop's bar tab setting as the app keeps it: whether bar tabs are open, the pre-auth and its
 * default amount, the payment methods allowed, and when to warn about the tab's amount (an amount
 * or a percent of the pre-auth).
 */
package com.fensaren.data.bar_tab.model

data class BarTabSettingModel(
    val allow_payment_method: List<String>? = null,
    val default_auth_amount: Int? = null,
    val is_open_pre_auth: Boolean? = null,
    val is_open: Boolean? = null,
    val pre_auth_payment_method: String? = null,
    val shop_id: String? = null,
    val warning_amount: Int? = null,
    val warning_amount_percent: Int? = null,
)
