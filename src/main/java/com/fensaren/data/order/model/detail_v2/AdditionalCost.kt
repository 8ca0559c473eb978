package com.fensaren.data.order.model.detail_v2

/**
 * An additional cost of an order, its tax and how its amount was worked out.
 */
data class AdditionalCost(
    var name: String? = null,
    var amount: Long = 0L,
    var tax: TaxModel? = null,
    var cal_method: CalculateMethod? = null,
)
