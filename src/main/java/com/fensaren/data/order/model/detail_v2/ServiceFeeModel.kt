package com.fensaren.data.order.model.detail_v2

/**
 * The service fee of an order: amount, whether taxed, and its tax.
 */
data class ServiceFeeModel(
    var name: String? = null,
    var amount: Long = 0L,
    var is_taxable: Boolean? = null,
    var tax: TaxModel? = null,
    var cal_method: CalculateMethod? = null,
)
