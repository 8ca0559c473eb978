/*
 * Holds an order's address as mutable fields, each defaulting to an empty string except
 * coordinate, which defaults to a new Coordinate.
 */
package com.fensaren.data.order.model.detail_v2

import com.fensaren.data.delivery.common.model.Coordinate

/**
 * Every property is nullable despite non-null defaults, so readers must still null-check.
 */
data class OrderDetailAddress (
    var city: String? = "",
    var country: String? = "",
    var map_location: String? = "",
    var detail: String? = "",
    var district: String? = "",
    var id: String? = "",
    var mobile: String? = "",
    var name: String? = "",
    var site: String? = "",
    var state: String? = "",
    var coordinate: Coordinate? = Coordinate()
)
