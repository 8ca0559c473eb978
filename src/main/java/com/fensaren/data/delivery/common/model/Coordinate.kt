/*
 * Mutable latitude/longitude pair, both nullable and defaulting to 0.0.
 */
package com.fensaren.data.delivery.common.model

data class Coordinate(
    var latitude: Double? = 0.0,
    var longitude: Double? = 0.0,
)
