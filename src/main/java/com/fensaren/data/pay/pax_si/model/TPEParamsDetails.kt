package com.fensaren.data.pay.pax_si.model

/**
 * The CalriRa SI terminal's parameters; its serial number is the terminal id of transactions.
 */
data class TPEParamsDetails(
    val deviceSerialNumber: String = "",
)
