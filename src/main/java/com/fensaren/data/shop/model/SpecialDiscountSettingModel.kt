package com.fensaren.data.shop.model

/**
 * A special discount of the shop (e.g. for seniors): its type and value.
 */
data class SpecialDiscountSettingModel(
    var name: String? = null,
    var type: String? = null,
    var value: String? = null,
)
