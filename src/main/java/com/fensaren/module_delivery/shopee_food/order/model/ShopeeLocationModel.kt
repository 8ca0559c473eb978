/*
 * Holds an address with city, district and state plus two coordinate pairs, all defaulting to
 * empty strings or 0.0.
 */
package com.fensaren.module_delivery.shopee_food.order.model

data class ShopeeLocationModel(
    var address: String = "",
    var city: String = "",
    var district: String = "",
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var precise_latitude: Double = 0.0,
    var precise_longitude: Double = 0.0,
    var state: String = ""
)
