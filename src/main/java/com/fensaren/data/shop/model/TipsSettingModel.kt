package com.fensaren.data.shop.model

/**
 * The shop's tips setting: the ratios offered, automatic tipping, and how tips are entered.
 */
data class TipsSettingModel(
    var enable: Boolean? = null,
    var ratios: List<TipsSettingRatioModel>? = null,
    var automatic_tipping: AutomaticTippingModel? = null,
    var tips_entry_setting: String? = null,
)
