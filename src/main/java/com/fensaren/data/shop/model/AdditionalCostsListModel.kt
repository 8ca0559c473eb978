package com.fensaren.data.shop.model

import com.fensaren.data.checkout.model.TaxParamsModel

/**
 * An additional cost added to orders of the listed order types: a ratio of the order amount
 * (taken_type order_amount_ratio) or a fixed value. In a split checkout's request it carries the
 * amount charged and its tax parameters.
 */
data class AdditionalCostsListModel(
    var name: String? = null,
    var order_types: MutableList<String>? = null,
    var taken_type: String? = null,
    var value: String? = null,
    var amount: Long? = null,
    var taxParams: TaxParamsModel? = null,
)
