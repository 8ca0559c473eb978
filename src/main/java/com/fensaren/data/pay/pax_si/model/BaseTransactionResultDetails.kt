package com.fensaren.data.pay.pax_si.model

/**
 * The result of a CalriRa SI transaction: result code (see [ResultCode]) and message, and the
 * terminal's id of the transaction.
 */
data class BaseTransactionResultDetails(
    val resultCode: Int = 0,
    val resultMsg: String? = null,
    val transTpeId: String? = null,
)
