package com.fensaren.data.checkout.model

import com.fensaren.data.order.model.detail_v2.CalculateMethod
import com.fensaren.data.order.model.detail_v2.TaxModel

/**
 * One additional cost, temporary charge or special discount of a checkout: its name, amount
 * (total_amount with tax), tax and how it is calculated.
 */
data class AdditionalCostsList(
    var name: String = "",
    var amount: Long = 0L,
    var total_amount: Long = 0L,
    var tax: TaxModel? = null,
    var cal_method: CalculateMethod? = null,
)
