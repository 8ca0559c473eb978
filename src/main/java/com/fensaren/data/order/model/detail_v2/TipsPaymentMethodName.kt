/*
 * Turns tips payment method codes into display labels, taken from string resources or fixed text,
 * with the code constants defined below; Java callers reach these functions through the class
 * OrderDetailTipsModelKt.
 */
@file:JvmName("OrderDetailTipsModelKt")

package com.fensaren.data.order.model.detail_v2

import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_data.R

/**
 * Unknown codes and null return null, for example "abc".
 */
fun getTipsPaymentMethodName(paymentMethod: String?) = when (paymentMethod) {
    "pax_store" -> StringUtils.getString(R.string.pay_channel_name_pax)
    "ezetap" -> "Ezetap"
    "payments_hub" -> StringUtils.getString(R.string.pay_channel_name_pax)
    "rm" -> "RM"
    "ecr" -> "ECR"
    "ghl" -> "GHL"
    tips_payment_method_cash -> StringUtils.getString(R.string.tips_cash_tips)
    tips_payment_method_non_cash -> StringUtils.getString(R.string.tips_other)
    else -> null
}

/** The label of this tips payment method, as [getTipsPaymentMethodName] gives it. */
@JvmName("tipsPaymentMethodNameOf")
fun String?.getTipsPaymentMethodName(): String? = getTipsPaymentMethodName(this)

/**
 * Only "cash" gets the cash label; any other value, null included, gets the non-cash label.
 */
fun getTipsPaymentMethodNameV2(paymentMethod: String?): String =
    if (paymentMethod == tips_payment_method_cash)
    {
        StringUtils.getString(R.string.tips_cash_tips)
    }
    else StringUtils.getString(R.string.tips_non_cash_tips)

const val tips_payment_method_non_cash = "non_cash"
const val tips_payment_method_cash = "cash"
const val tips_payment_method_third_party_payment="third_party_payment"
