/*
 * The shop's shift setting as the server sends it (see ShopUtil: mapped to ShiftSettingModel).
 */
package com.fensaren.data.shop.model

data class ShiftSetting(
    val is_hide_amount_in_cash_box: Boolean? = null,
    val shop_id: String? = null,
    val regular_settlement_setting: RegularSettlementSetting? = null,
    val is_all_employees_use_same_shift: Boolean? = null,
    val is_hide_sensitive_info: Boolean? = null,
    val is_cc_tips_from_cash_drawer: Boolean? = null,
    val cash_register_counting: com.fensaren.data.change_schedule.model.CashCounting? = null,
)

/**
 * Regular settlement: whether it is on and the longest period between settlements.
 */
data class RegularSettlementSetting(
    val is_open: Boolean? = null,
    val maximum_settlement_period: Int? = null,
)
