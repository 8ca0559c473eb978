package com.fensaren.data.pay.pax_si.model

/**
 * The result of cancelling a CalriRa SI transaction (see [ResultCode]).
 */
data class CancelTransactionDetailsResponse(
    val resultCode: Int = 0,
    val resultMsg: String? = null,
)
