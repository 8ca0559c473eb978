/*
 * Immutable record of one payment's details, from amount and channel to terminal and transaction
 * identifiers. The first eight fields must be passed; every later one defaults to an empty string,
 * false or zero, so callers may omit them.
 */
package com.fensaren.module_checkout.model

data class PaymentSuccessDialogTipsModel(
    val amount: Long,
    val payMethod: String,
    val payChannel: String,
    val terminalInvoiceNumber: String,
    val payTime: String,
    val transactionNumber: String,
    val isClosed: Boolean,
    val checkoutRecordId: String,
    val deviceId: String = "",
    val deviceName: String = "",
    val externalPaymentId: String = "",
    val externalPaymentId2: String = "",
    val paymentForm: String = "",//卡类型
    val isBarTabPreAuthTransaction: Boolean = false,
    val currency: String = "",//币种
    val paymentNo: String = "",
    val paymentId: String = "",
    val authCode: String = "",
    val edcType: String = "",
    val entryMethod: String = "",
    val transactionTime: Long = 0,
    val terminalID: String = "",
)
