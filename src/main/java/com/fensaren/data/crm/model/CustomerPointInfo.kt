package com.fensaren.data.crm.model

import java.io.Serializable

/**
 * The customer's loyalty points.
 */
data class CustomerPointInfo(
    var current_point: Long? = null,
) : Serializable
