package com.fensaren.data.crm.model

import java.io.Serializable

/**
 * A tag given to customers: its name and colour (a "#RRGGBB" string).
 */
data class CustomerTagModel(
    var id: String? = null,
    var name: String? = null,
    var color: String? = null,
) : Serializable
