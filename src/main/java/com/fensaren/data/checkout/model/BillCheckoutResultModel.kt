/*
 * The answer to paying a bill: the checkout record made, whether the bill and the order are now
 * closed, and the loyalty points the customer earned.
 */
package com.fensaren.data.checkout.model

import com.google.gson.annotations.SerializedName

data class BillCheckoutResultModel(
    @SerializedName("checkout_record_id")
    val checkoutRecordId: String? = null,
    @SerializedName("is_bill_close")
    val isBillClose: Boolean = false,
    @SerializedName("is_order_close")
    val isOrderClose: Boolean = false,
    val reward_points: Long? = null,
    /** With code 12025: the amount the server expects. */
    val backend_receive_amount: Long? = null,
    /** With code 12018: the dishes that changed since the split was made. */
    val error_dishes_items: List<DishesItem>? = null,
)

/**
 * The whole order is paid: the checkout closed the order.
 */
fun BillCheckoutResultModel.isFullyPaid(): Boolean = isOrderClose
