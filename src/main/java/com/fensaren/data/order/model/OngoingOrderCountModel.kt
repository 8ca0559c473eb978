package com.fensaren.data.order.model

/**
 * How many orders are in progress, by kind.
 */
data class OngoingOrderCountModel(
    var dine_in: Int? = null,
    var take_away: Int? = null,
    var delivery: Int? = null,
    var pick_up: Int? = null,
)
