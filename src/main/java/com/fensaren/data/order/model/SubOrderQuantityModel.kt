package com.fensaren.data.order.model

/**
 * How many sub orders match (e.g. not yet confirmed).
 */
data class SubOrderQuantityModel(
    var total: Int? = null,
)
