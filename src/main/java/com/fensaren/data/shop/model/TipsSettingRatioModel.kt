package com.fensaren.data.shop.model

/**
 * A tip ratio offered to the customer and the text shown for it.
 */
data class TipsSettingRatioModel(
    var ratio: String? = null,
    var text: String? = null,
)
