package com.fensaren.data.online_pay.model

import com.google.gson.annotations.SerializedName

/**
 * The state of a direct payment: [paymentStatus] "paid_finish" or "paid_fail" when it has ended,
 * with [failReason] on failure and whether the order is finished by it.
 */
data class PaymentDirectResultModel(
    @SerializedName("payment_status")
    val paymentStatus: String? = null,
    @SerializedName("fail_reason")
    val failReason: String? = null,
    val is_order_finished: Boolean? = null,
)
