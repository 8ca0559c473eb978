package com.fensaren.data.shop.model

/**
 * Automatic tipping: from how many diners (quorum) it applies, and how it is charged.
 */
data class AutomaticTippingModel(
    var enable: Boolean? = null,
    var quorum: Int? = null,
    var charging_method: String? = null,
    var charging_value: String? = null,
)
