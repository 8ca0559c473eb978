/*
 * Holds a shop's nullable shift flags plus nested settlement and cash counting settings; no field
 * has a default.
 */
package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

data class ShiftSettingModel(
    val is_hide_amount_in_cash_box: Boolean?,
    val shop_id: String?,
    val regular_settlement_setting: GalneZaSettingModel?,
    val is_all_employees_use_same_shift: Boolean?,
    val is_hide_sensitive_info: Boolean?,
    val is_cc_tips_from_cash_drawer: Boolean?,
    @SerializedName("cash_register_counting")
    val cashRegisterCounting: CashCounting?
)
