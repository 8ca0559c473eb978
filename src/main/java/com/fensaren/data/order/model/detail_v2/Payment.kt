/*
 * How an order is paid: online or offline, with the payment info of each.
 */
package com.fensaren.data.order.model.detail_v2

data class Payment(
    // online / offline
    var payment_method: String? = null,
    var method: String? = null,
    var online_payment: PaymentInfo? = null,
    var offline_payment: PaymentInfo? = null,
)
