package com.fensaren.data.shop.model

/**
 * One courier of the shop's own delivery.
 */
data class CourierInfoModel(
    val id: String? = null,
    val name: String? = null,
    val phone: String? = null,
    val is_open_shift: Boolean? = null,
)
