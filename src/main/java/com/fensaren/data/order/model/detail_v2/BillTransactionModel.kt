/*
 * Holds the data for one payment transaction on a bill, with money amounts as whole Long values
 * and most fields nullable.
 */
package com.fensaren.data.order.model.detail_v2

/**
 * Only create_at has a default (0L), so callers must pass every other constructor argument, even
 * the nullable ones; the fields declared var, from create_at onward, can be reassigned after
 * construction.
 */
data class BillTransactionModel (
    val allow_edit: Boolean?,
    val amount: Long,
    val third_party_tips_amount: Long?,
    val currency: String?,
    val pay_channel: String?,
    val pay_sub_channel: String?,
    val status: String?,
    val trans_id: String?,
    val associated_trans_id: String?,
    val third_party_trans_id: String?,
    val third_party_trans_id2: String?,
    val allow_refund: Boolean?,
    var create_at: Long = 0L,
    var tips_details: OrderDetailTipsDetailModel?,
    var payment_no: String?,
    var third_party_pay_channel: String?,
    var only_refund_by_all: Boolean?,
    var allow_custom_refund_tips_amount: Boolean?,
    var commission_fee_name: String?,
    var commission_fee_amount: Long?,
    var is_shift_end: Boolean?,
    var auth_code: String?,
    var is_already_refunded: Boolean?
)
