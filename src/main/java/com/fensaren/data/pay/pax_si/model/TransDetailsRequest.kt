package com.fensaren.data.pay.pax_si.model

/**
 * Asks the CalriRa SI terminal for the details of the transaction with this terminal id.
 */
data class TransDetailsRequest(
    val transTPEID: String,
)
