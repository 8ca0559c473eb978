package com.fensaren.data.crm.model

import java.io.Serializable

/**
 * A map position of an address.
 */
data class CustomerCoordinate(
    var latitude: Double? = null,
    var longitude: Double? = null,
) : Serializable
