/*
 * A pre-checkout (a payment started before the bill is paid, e.g. on a terminal): its record id,
 * the amount paid at once, tips and commission fee, and whether it ended abnormally.
 */
package com.fensaren.data.online_pay.model

import com.fensaren.data.checkout.model.DishesItem
import com.google.gson.annotations.SerializedName

data class PreCheckoutModel(
    @SerializedName("pre_checkout_record_id")
    val preCheckoutRecordId: String? = null,
    @SerializedName("once_amount")
    val onceAmount: Long? = null,
    @SerializedName("tips_amount")
    val tipsAmount: Long? = null,
    @SerializedName("commission_fee_amount")
    val commissionFeeAmount: Long? = null,
    @SerializedName("commission_fee_name")
    val commissionFeeName: String? = null,
    val is_abnormal: Boolean = false,
    /** With code 12018: the dishes that changed since the bill was split. */
    @SerializedName("error_dishes_items")
    val errorDishesItems: List<DishesItem>? = null,
)

fun PreCheckoutModel.getPreCheckoutRecordId(): String = preCheckoutRecordId.orEmpty()
