package com.fensaren.data.pay.pax_si.model

/**
 * The credit terms of a CalriRa SI transaction.
 */
enum class CreditTerms {
    REGULAR,
}
