package com.fensaren.data.checkout.model

import com.google.gson.annotations.SerializedName

/**
 * A special discount put on one dish: its name, type ("special_discount_amount" or a rate), the
 * value entered and the amount it takes off: [amount] before tax, [taxDiscountAmount] of the tax,
 * [totalAmount] both together. With fee V2 ([isFeeV2]) the unrounded amount is kept too
 * ([amountBeforeRound], and [amountBeforeRoundHp] in major units as sent at checkout).
 */
data class SpecialDiscountModel(
    var name: String = "",
    var type: String = "",
    var value: String = "",
    var amount: Long = 0L,
    @SerializedName("coupon_amount")
    var taxDiscountAmount: Long = 0L,
    @SerializedName("auto_discount_amount")
    var totalAmount: Long = 0L,
    @SerializedName("amount_before_round")
    var amountBeforeRound: Double = 0.0,
    @SerializedName("amount_before_round_hp")
    var amountBeforeRoundHp: String = "",
    @SerializedName("is_tax_include")
    var isFeeV2: Boolean = false,
)
