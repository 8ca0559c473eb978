package com.fensaren.data.crm.model

import java.io.Serializable

/**
 * The address of a taxpayer for an e-invoice.
 */
data class TaxpayerInfoAddressModel(
    var address_lines: List<String>? = null,
    var city: String? = null,
    var country: String? = null,
    var postcode: String? = null,
    var state: String? = null,
) : Serializable

/**
 * The address on one line: its lines, city, postcode, state and country, skipping empty parts.
 */
fun TaxpayerInfoAddressModel.getAddress(): String {
    return (address_lines.orEmpty() + listOf(city, postcode, state, country))
        .filter { !it.isNullOrBlank() }
        .joinToString(", ")
}
