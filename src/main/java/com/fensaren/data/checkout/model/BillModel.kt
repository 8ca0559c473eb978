package com.fensaren.data.checkout.model

import com.fensaren.data.order.model.detail_v2.DishesItem
import com.google.gson.annotations.SerializedName

/**
 * One bill of an order at checkout: its dishes, fare and the payments already made on it.
 */
data class BillModel(
    var id: String = "",
    var status: String? = null,
    var fare: OrderFare? = null,
    @SerializedName("payment_info_list")
    var paymentInfoList: List<BillPaymentInfoModel>? = null,
    var dishes_item_list: List<DishesItem>? = null,
)

/**
 * A payment made on a bill, with its tips and commission fee.
 */
data class BillPaymentInfoModel(
    @SerializedName("pay_channel")
    var payChannel: String? = null,
    @SerializedName("pay_sub_channel")
    var paySubChannel: String? = null,
    @SerializedName("payment_form")
    var paymentForm: String? = null,
    var amount: Long = 0L,
    @SerializedName("tips_amount")
    var tipsAmount: Long? = null,
    @SerializedName("commission_fee_amount")
    var commissionFeeAmount: Long? = null,
    @SerializedName("commission_fee_name")
    var commissionFeeName: String? = null,
)
