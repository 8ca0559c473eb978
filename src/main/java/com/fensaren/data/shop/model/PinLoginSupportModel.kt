package com.fensaren.data.shop.model

/**
 * Whether the shop supports PIN login.
 */
data class PinLoginSupportModel(
    var is_support: Boolean? = null,
)
