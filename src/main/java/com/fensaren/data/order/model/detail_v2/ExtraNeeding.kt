package com.fensaren.data.order.model.detail_v2

/**
 * A needing (paid add-on) group chosen on a dish line and its values.
 */
data class ExtraNeeding(
    var id: String = "",
    var name: String = "",
    var values: List<Values> = emptyList(),
)
