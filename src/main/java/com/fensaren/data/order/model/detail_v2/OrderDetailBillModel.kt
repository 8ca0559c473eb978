/*
 * One bill (checkout) of an order: its total, change, transactions and refund state.
 */
package com.fensaren.data.order.model.detail_v2

data class OrderDetailBillModel(
    var checkout_record_id: String? = null,
    var total: Long? = null,
    var change_amount: Long? = null,
    var transaction_list: List<BillTransactionModel>? = null,
    var refund_info: BillRefundInfoModel? = null,
    /** The bill's number as the server prints it, and when it was paid (epoch millis). */
    var bill_number: String? = null,
    var time_at: Long? = null,
)
