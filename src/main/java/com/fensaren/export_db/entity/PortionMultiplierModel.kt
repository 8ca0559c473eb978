package com.fensaren.export_db.entity

/**
 * A pizza template's price multiplier for a topping on one portion: for portion_type 1 (halves)
 * portion 1 or 2 is one half, for portion_type 2 (quarters) portion 4 is one quarter.
 */
data class PortionMultiplierModel(
    val portion_type: Int? = null,
    val portion: Int? = null,
    val multiplier: Double? = null,
)
