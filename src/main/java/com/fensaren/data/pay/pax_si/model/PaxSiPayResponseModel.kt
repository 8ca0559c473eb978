/*
 * Holds the card and transaction fields of a payment result; five are required and the other five
 * default to empty strings.
 */
package com.fensaren.data.pay.pax_si.model

data class PaxSiPayResponseModel(
    val cardType: String,
    val cardNo: String,
    val globalUid: String,
    val hostReferenceNumber: String,
    val deviceSn: String,
    val authCode: String = "",
    val edcType: String = "",
    val entryMethod: String = "",
    val transactionTime: String = "",
    val terminalID: String = "",
)
