package com.fensaren.data.order.model.detail_v2

/**
 * One tax charged on the fare: its [name], [rate] (a decimal string) and the amount payable for it.
 */
data class TaxesModel(
    var name: String? = null,
    var rate: String? = null,
    var payable_amount: Long? = null,
)
