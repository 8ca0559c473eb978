package com.fensaren.data.pay.pax_si.model

/**
 * Cancels a CalriRa SI transaction by the POS's and the terminal's id.
 */
data class CancelTransactionDetails(
    val transPOSID: String,
    val transTPEID: String,
)
