package com.fensaren.data.checkout.model

/**
 * One tax of a checkout's fare: name, rate (percent text), amount and payable amount.
 */
data class CheckoutTaxModel(
    var id: String? = null,
    var name: String? = null,
    var rate: String? = null,
    var amount: Long? = null,
    var payable_amount: Long? = null,
) {
    /** The name followed by its rate, e.g. "VAT (7%)"; the name alone when there is no rate. */
    val nameWithRate: String
        get() = if (rate.isNullOrBlank()) name.orEmpty() else "${name.orEmpty()} ($rate%)"
}
