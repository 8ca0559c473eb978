package com.fensaren.data.order.model.detail_v2

/**
 * An additional cost of an order and its tax.
 */
data class AdditionalCost(
    var name: String? = null,
    var amount: Long = 0L,
    var tax: TaxModel? = null,
)
