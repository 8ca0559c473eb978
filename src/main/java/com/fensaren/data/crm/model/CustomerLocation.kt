/*
 * Where a delivery address is: its parts and map coordinate.
 */
package com.fensaren.data.crm.model

import java.io.Serializable

data class CustomerLocation(
    var detail: String? = null,
    var site: String? = null,
    var street: String? = null,
    var city: String? = null,
    var state: String? = null,
    var postcode: String? = null,
    var country: String? = null,
    var coordinate: CustomerCoordinate? = null,
    // The contact at this location (a delivery order's consignee).
    var name: String? = null,
    var mobile: String? = null,
    var notes: String? = null,
) : Serializable

/**
 * The address on one line: detail, site, street, city, state, postcode and country, skipping the
 * empty parts.
 */
fun CustomerLocation.getLocationDetail(): String {
    return listOf(detail, site, street, city, state, postcode, country)
        .filter { !it.isNullOrBlank() }
        .joinToString(", ")
}

@JvmName("locationDetailOf")
fun getLocationDetail(location: CustomerLocation): String = location.getLocationDetail()
