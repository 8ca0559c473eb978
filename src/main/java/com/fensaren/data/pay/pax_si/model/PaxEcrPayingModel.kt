package com.fensaren.data.pay.pax_si.model

/**
 * A PAX ECR payment in progress, saved so that it can be finished after a restart: the bill,
 * the ECR reference sent to the terminal, the amount, the payment method and the terminal.
 * The default (empty) model means no payment is in progress.
 */
data class PaxEcrPayingModel(
    val billId: String = "",
    val ecrReferenceNumber: String = "",
    val amount: Long = 0L,
    val currency: String = "",
    val paymentMethodId: String = "",
    val paymentMethodName: String = "",
    val paymentMethodType: String = "",
    val paymentMethodIcon: String = "",
    val paymentRemark: String = "",
    val deviceSerialNumber: String = "",
    val deviceName: String? = null,
    val deviceIp: String? = null,
    val devicePort: String? = null,
    val payChannel: String? = null,
    val paySubChannel: String? = null,
    val isMixPayment: Boolean = false,
)

/** True when a payment is in progress, i.e. the model belongs to a bill. */
fun PaxEcrPayingModel?.isNotEmpty(): Boolean = !this?.billId.isNullOrEmpty()
