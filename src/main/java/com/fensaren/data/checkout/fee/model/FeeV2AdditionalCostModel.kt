package com.fensaren.data.checkout.fee.model

import com.fensaren.data.order.model.detail_v2.TaxModel

/**
 * An additional cost for the fee v2 calculator: calcType "fixed_amount" takes value as the
 * amount, any other type takes value as a percentage.
 */
data class FeeV2AdditionalCostModel(
    val name: String? = null,
    val calcType: String = "",
    val value: String = "0",
    val isTaxable: Boolean = false,
    val tax: TaxModel? = null,
)
