package com.fensaren.data.crm.model

/**
 * The customer's loyalty points.
 */
data class CustomerPointInfo(
    var current_point: Long? = null,
)
