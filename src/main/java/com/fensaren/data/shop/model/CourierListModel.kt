package com.fensaren.data.shop.model

/**
 * The couriers of the shop's own delivery.
 */
data class CourierListModel(
    val items: List<CourierInfoModel>? = null,
)
