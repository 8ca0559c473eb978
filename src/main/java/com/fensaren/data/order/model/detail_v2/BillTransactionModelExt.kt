package com.fensaren.data.order.model.detail_v2

import app.pricing.PaymentChannels
import com.fensaren.module_data.R

/** The payment's method as the bill screens show it, e.g. "Cash" or "PAX". */
fun BillTransactionModel.getPaymentMethodShow(): String =
    pay_channel?.let { PaymentChannels.getPayChannelLabel(it, pay_sub_channel) }.orEmpty()

@JvmName("paymentMethodShowOf")
fun getPaymentMethodShow(transaction: BillTransactionModel): String = transaction.getPaymentMethodShow()

/**
 * Why no tips can be entered on this payment, as a string resource, or 0 when they can: not on a
 * refunded bill, not after the shift of the payment has ended, not on third-party payments and
 * not where the server doesn't allow editing.
 */
fun cannotTipsEnterToast(transaction: BillTransactionModel, refundInfo: BillRefundInfoModel?): Int = when {
    refundInfo != null -> R.string.tips_not_be_refunded
    transaction.is_shift_end == true -> R.string.tips_check_out_after_shift
    !transaction.third_party_pay_channel.isNullOrEmpty() -> R.string.tips_third_party_payment_tips
    transaction.allow_edit == false -> R.string.tips_already_entered
    else -> 0
}

/** True when tips can be entered on this payment (see [cannotTipsEnterToast]). */
fun canTipsEnter(transaction: BillTransactionModel, refundInfo: BillRefundInfoModel?): Boolean =
    cannotTipsEnterToast(transaction, refundInfo) == 0

@JvmName("canTipsEnterOn")
fun BillTransactionModel.canTipsEnter(refundInfo: BillRefundInfoModel?): Boolean =
    canTipsEnter(this, refundInfo)

/** The tips paid with the bill's payments. */
fun OrderDetailBillModel.getTipsPrice(): Long =
    transaction_list.orEmpty().sumOf { it.tips_details?.amount ?: 0L }
