/*
 * Extension helpers that turn order, payment and item models into the flags and display strings
 * checkout needs, next to the bill status strings.
 */
@file:JvmName("CheckoutOrderDetailModelKt")

package com.fensaren.data.checkout.model

import com.fensaren.data.order.model.detail_v2.CalculateMethod
import com.fensaren.data.order.model.detail_v2.Payment
import com.fensaren.data.order.model.detail_v2.PaymentInfo

const val BILL_STATUS_CREATED = "created"
const val BILL_STATUS_PAID = "paid"
const val BILL_STATUS_ONGOING = "ongoing"


/**
 * Gives false for a null receiver or null pay_amount_infos, and true once any entry uses either of
 * the two channels.
 */
fun PaymentInfo?.isPaxPay(): Boolean {
    return this?.pay_amount_infos?.any {
        (it.pay_channel == "payments_hub") || (it.pay_channel == "pax_store")
    } ?: false
}

/**
 * single_serving_quantity wins whenever it is set; otherwise quantity is used.
 */
fun Values.getQuantity() : Int {
    return if (this.single_serving_quantity != null) {
        this.single_serving_quantity!!
    } else {
        this.quantity
    }
}

/**
 * A count of 3 gives " ×3", while a count of 1 or less gives "", so single items show no
 * multiplier.
 */
fun Values.getQuantityString(): String {
    return if(this.single_serving_quantity != null) {
        return if(this.single_serving_quantity!! > 1) " ×${this.single_serving_quantity}" else ""
    } else {
        return if(this.quantity > 1) " ×${this.quantity}" else ""
    }
}

/**
 * A percentage value "15" renders as "(15%)"; a fixed_amount type or an empty value gives "".
 */
fun CalculateMethod.getRate(): String {
    if (this.taken_type != "fixed_amount" && this.value.isNotEmpty()) {
        return "("+this.value.ifEmpty { "0" }+"%)"
    }
    return ""
}

/**
 * Only the exact method "online" picks online_payment; every other value falls through to
 * offline_payment.
 */
fun Payment.getPaymentInfo() = if (payment_method == "online") online_payment else offline_payment
