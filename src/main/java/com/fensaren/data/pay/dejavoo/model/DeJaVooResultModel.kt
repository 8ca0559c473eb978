package com.fensaren.data.pay.dejavoo.model

/**
 * The result of a transaction on a Dejavoo terminal (or its tap-to-pay app): response code and
 * status, the amounts as the terminal formats them (text), and the card and reference details it
 * gives back.
 */
data class DeJaVooResultModel(
    var respCode: String? = null,
    var status: String? = null,
    var totalAmount: String? = null,
    var amountPaid: String? = null,
    var tipAmount: String? = null,
    var cardType: String? = null,
    var maskedPan: String? = null,
    var last4Digits: String? = null,
    var authCode: String? = null,
    var approvalCode: String? = null,
    var transactionMode: String? = null,
    var rrn: String? = null,
    var transactionId: String? = null,
    var transId: String? = null,
    var invoiceNo: String? = null,
    var date: String? = null,
    var time: String? = null,
)
