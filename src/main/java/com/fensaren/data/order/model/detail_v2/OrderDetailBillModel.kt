/*
 * One bill (checkout) of an order: its total, change, transactions and refund state.
 */
package com.fensaren.data.order.model.detail_v2

import com.google.gson.annotations.SerializedName

data class OrderDetailBillModel(
    var checkout_record_id: String? = null,
    var total: Long? = null,
    var change_amount: Long? = null,
    var transaction_list: List<BillTransactionModel>? = null,
    var refund_info: BillRefundInfoModel? = null,
    /** The bill's number as the server prints it, and when it was paid (epoch millis). */
    var bill_number: String? = null,
    var time_at: Long? = null,
    /**
     * The bill's id, its seat (a bill taken by seat), "refund" once it is refunded, whether it can
     * only be refunded whole, and its dishes (the bill refund's steps read them).
     */
    @SerializedName(value = "bill_id", alternate = ["id"])
    var bill_id: String? = null,
    var seat_number: String? = null,
    var type: String? = null,
    var is_only_refund_by_entire_bill: Boolean? = null,
    var dishes_item_list: List<com.fensaren.data.checkout.model.DishesItem>? = null,
)
