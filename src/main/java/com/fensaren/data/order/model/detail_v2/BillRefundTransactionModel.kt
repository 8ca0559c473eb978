package com.fensaren.data.order.model.detail_v2

import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_data.R

/**
 * One payment of a bill in the refund dialog: the payment (transaction) and the amount and tips
 * chosen to refund from it (null when none is chosen), with the result of its refund once sent.
 */
data class BillRefundTransactionModel(
    val transaction: BillTransactionModel,
    val amount: Long? = null,
    val tipsAmount: Long? = null,
    val result: BillRefundTransactionResultModel? = null,
) {
    val id: String
        get() = transaction.trans_id.orEmpty()

    val refund_amount: Long?
        get() = amount

    val refund_tips_amount: Long?
        get() = tipsAmount

    /** The payment can be refunded: the server allows it and it is not refunded already. */
    val hasRefundAmount: Boolean
        get() = transaction.allow_refund == true && transaction.is_already_refunded != true

    /** The refund amount may be changed unless the payment can only be refunded in full. */
    val canEditRefundAmount: Boolean
        get() = hasRefundAmount && transaction.only_refund_by_all != true

    /** The payment holds tips that can be refunded with it. */
    val hasRefundTipsAmount: Boolean
        get() = hasRefundAmount && (transaction.tips_details?.amount ?: 0L) > 0L

    /** The tips refund may be changed when the server allows a custom tips amount. */
    val canEditRefundTipsAmount: Boolean
        get() = hasRefundTipsAmount && transaction.allow_custom_refund_tips_amount == true
}

/**
 * Why this payment can't be refunded in the given refund mode ("items" refunds chosen dishes, so
 * a payment that can only be refunded in full can't take part), or "" when it can.
 */
fun BillRefundTransactionModel.notAllowRefundString(refundMode: String): String = when {
    transaction.is_already_refunded == true -> StringUtils.getString(R.string.bill_number_refunded)
    transaction.allow_refund != true ||
        (refundMode == "items" && transaction.only_refund_by_all == true) ->
        StringUtils.getString(R.string.payment_unsupport_refund, transaction.getPaymentMethodShow())
    else -> ""
}

/** The amount chosen to refund from all payments, tips included. */
fun List<BillRefundTransactionModel>.refundAmountTotal(): Long =
    sumOf { (it.amount ?: 0L) + (it.tipsAmount ?: 0L) }

/** The amount chosen to refund from all payments, without tips. */
fun List<BillRefundTransactionModel>.refundAmountTotalNotTips(): Long =
    sumOf { it.amount ?: 0L }
