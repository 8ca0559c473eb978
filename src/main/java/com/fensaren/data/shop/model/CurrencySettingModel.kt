package com.fensaren.data.shop.model

/**
 * The shop's currency and how amounts are written. amount_storage_accuracy_exponent is the power
 * of ten that stored amounts are multiplied by.
 */
data class CurrencySettingModel(
    var currency: String? = null,
    var decimal_places: Int? = null,
    var decimal_separator: String? = null,
    var thousand_separator: String? = null,
    var amount_storage_accuracy_exponent: Int? = null,
)
