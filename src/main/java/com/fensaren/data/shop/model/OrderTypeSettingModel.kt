package com.fensaren.data.shop.model

import java.io.Serializable

/**
 * One order type of the shop: its kind (type, e.g. take_away), the name shown, whether it is open
 * and whether it is the base type of its kind.
 */
data class OrderTypeSettingModel(
    val name: String? = null,
    val type: String? = null,
    val is_open: Boolean? = null,
    val is_base: Boolean? = null,
) : Serializable
