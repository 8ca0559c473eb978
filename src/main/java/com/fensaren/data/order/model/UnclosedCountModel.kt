package com.fensaren.data.order.model

/**
 * A count of things still open (tips not entered, transactions not settled).
 */
data class UnclosedCountModel(
    var count: Int? = null,
)
