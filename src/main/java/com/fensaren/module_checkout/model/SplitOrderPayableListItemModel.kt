/*
 * Holds one split-order payable entry: cash and card amounts, paid state, and optional seat,
 * checkout and bill references.
 */
package com.fensaren.module_checkout.model

data class SplitOrderPayableListItemModel(
    var amount: Long,       // 现金
    var amountCard: Long = 0,    // 刷卡
    var cashDiscountTotal: Long = 0,
    var paidAmount: Long = 0,
    val isPaid: Boolean,
    val seatNumber: String? = null,
    var checkoutId: String? = null,
    var billId: String? = null,
    var billIndex: Long? = null,
)
