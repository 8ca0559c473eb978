package com.fensaren.data.checkout.model

import com.google.gson.annotations.SerializedName

/**
 * A payment made on a bill, with its tips and commission fee.
 */
data class PaymentInfoModel(
    @SerializedName("pay_channel")
    var payChannel: String? = null,
    @SerializedName("pay_sub_channel")
    var paySubChannel: String? = null,
    @SerializedName("payment_form")
    var paymentForm: String? = null,
    var amount: Long = 0L,
    @SerializedName("tips_amount")
    var tipsAmount: Long = 0L,
    @SerializedName("commission_fee_amount")
    var commissionFeeAmount: Long? = null,
    @SerializedName("commission_fee_name")
    var commissionFeeName: String? = null,
)
