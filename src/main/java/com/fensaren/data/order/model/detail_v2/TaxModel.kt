package com.fensaren.data.order.model.detail_v2

import java.io.Serializable

/**
 * One tax: its name, rate (a decimal string) and amount (and amount payable).
 */
data class TaxModel(
    var id: String? = null,
    var name: String? = null,
    var rate: String? = null,
    var amount: Long = 0L,
    var payable_amount: Long? = null,
    var is_discounted: Boolean? = null,
) : Serializable {
    /** The name followed by its rate, e.g. "VAT (7%)"; the name alone when there is no rate. */
    val nameWithRate: String
        get() = if (rate.isNullOrBlank()) name.orEmpty() else "${name.orEmpty()} ($rate%)"
}
