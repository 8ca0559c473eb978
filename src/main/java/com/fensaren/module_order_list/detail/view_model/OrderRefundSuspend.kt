/*
 * Runs a single order refund in three stages: an optional permission check, then building refund
 * records, then either a direct server refund request or a card-terminal refund pass first. With
 * refund bills there is one record per entry in viewModel.refundTransactions; without them there
 * is one order-level record. Records that must go through a PAX terminal are refunded on an IO
 * coroutine, and their results are written back into viewModel.refundTransactions before
 * requestOrderRefund is called. Every path ends by calling onFailure or by handing onSuccess,
 * wrapped in a detail-refresh callback, to requestOrderRefund, so the two view models act as
 * shared state throughout.
 */
package com.fensaren.module_order_list.detail.view_model

import calrira.pay.PaxSiPayManager
import android.content.Context
import com.fensaren.data.order.model.detail_v2.BillRefundTransactionResultModel
import com.fensaren.data.order.model.detail_v2.BillTransactionRefundModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.data.pay.pax_si.exception.CalriRaException
import com.fensaren.data.pay.pax_si.exception.PaxException
import com.fensaren.data.pay.pax_si.exception.PaxNoTerminalException
import com.fensaren.module_order_list.R
import com.fensaren.project_common.net.CommonApiException
import errors.ErrorToaster
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import app.pricing.PaymentChannels
import app.common.util.StringResourceUtils
import app.common.util.ToastUtil

class OrderRefundSuspend(
    private val orderDetail: OrderDetailModel,
    private val detailViewModel: OrderDetailViewModel,
    private val viewModel: OrderOperationViewModel,
    private val refundId: String,
    private val onFailure: () -> Unit,
    private val onSuccess: () -> Unit,
    private val context: Context
) {
    suspend fun refundOrder() {
        // An empty refundId skips the permission check. A non-empty one is passed to
        // checkPinPermission and is later reused as idempotencyUuID in every requestOrderRefund
        // call.
        if (refundId != "") {
            val result =
                viewModel.checkoutRepository.checkPinPermission(arrayOf("refund"), refundId, viewModel.userRepository.getUserInfo()?.user?.shopId ?: "")
            val exception = result.exceptionOrNull()
            // Any failure aborts before loading is shown. Only a CommonApiException with a
            // non-null msg is toasted, the PIN digits are cleared, and onFailure runs.
            if (exception != null) {
                if (exception is CommonApiException) {
                    val msg = exception.msg
                    if (msg != null) {
                        ToastUtil.showPlainToast(msg)
                    }
                }
                viewModel.clearPinCodeDigits()
                onFailure()
                return
            }
        }

        viewModel.showLoading()
        var billTransactions = ArrayList<BillTransactionRefundModel>()
        // A null refundBillList counts as having no refund bills, so the single order-level record
        // branch is chosen.
        val hasRefundBills = (orderDetail.refundBillList?.isNotEmpty()) ?: false
        if (hasRefundBills) {
            for (item in viewModel.refundTransactions) {
                val refundAmount = item.refund_amount ?: 0L
                val refundTipsAmount = item.refund_tips_amount ?: 0L
                // Only the statuses "settled" and "captured" count as settled. "auth" and every
                // other status do not.
                val isSettled = item.transaction.status == "settled" || item.transaction.status == "captured"
                val transactionAmount = item.transaction.amount
                val tipsAmount = item.transaction.tips_details?.amount ?: 0L

                //退款总金额
                val currentTotalAmount = refundAmount + refundTipsAmount
                //总金额
                val targetTotalAmount = transactionAmount + tipsAmount

                // Example: a settled transaction refunding 500 with 0 tips needs the terminal. An
                // "auth" transaction of amount 1000 with 200 tips needs it only when refund plus
                // tip refund reaches at least 1200.
                val needRefundToPax = (isSettled && (refundAmount > 0 || refundTipsAmount > 0)) ||
                        (item.transaction.status == "auth" && currentTotalAmount >= targetTotalAmount)

                    // Every transaction gets a record, including ones that do not need the
                    // terminal; the filter below separates them. The amount sent includes the tip
                    // refund.
                    billTransactions.add(
                        BillTransactionRefundModel(
                            transactionId = item.transaction.trans_id ?: "",
                            enum = item.transaction.pay_channel ?: "",
                            isSettled,
                            refundAmount = currentTotalAmount,
                            paymentId = item.transaction.third_party_trans_id,
                            paymentId2 = item.transaction.third_party_trans_id2,
                            isBarTabOrder = orderDetail.bar_tab_id.isNullOrBlank().not(),
                            needRefundToPax = needRefundToPax
                        )
                    )
            }
        } else {
            // getOrNull returns null when refundChannelIndex is out of range, and the channel enum
            // then becomes "".
            val payChannelStr = detailViewModel.payChannelList.getOrNull(viewModel.refundChannelIndex)
            // The order id is used as the transaction id, and needRefundToPax is not passed, so
            // the model's declared default applies.
            billTransactions.add(
                BillTransactionRefundModel(
                    transactionId = orderDetail.orderId,
                    payChannelStr?.enum ?: "",
                    isSettled = orderDetail.getPayment()?.is_settled == true,
                    refundAmount = if (viewModel.isOnlineRefundEnabled) orderDetail.fare.receivable_total + (orderDetail.tips?.tips_total ?: 0L) else orderDetail.fare.receivable_total,
                    paymentId = orderDetail.third_party_payment_info_list?.firstOrNull()?.payment_id,
                    paymentId2 = orderDetail.third_party_payment_info_list?.firstOrNull()?.payment_id2,
                    isBarTabOrder = orderDetail.bar_tab_id.isNullOrBlank().not()
                )
            )
        }

        // A record enters the terminal pass only when its channel enum is in PAX_CHANNELS and
        // needRefundToPax is true.
        val paxChannelDeferred: ArrayList<BillTransactionRefundModel> = billTransactions.filterTo(ArrayList()) { it.enum in PaymentChannels.PAX_CHANNELS && it.needRefundToPax }
        val payChannelModel = detailViewModel.payChannelList.getOrNull(viewModel.refundChannelIndex)
        // A channel flagged is_enum sends its enum, otherwise its name. An out-of-range
        // refundChannelIndex gives null.
        val payChannel = payChannelModel?.run { if (is_enum == true) enum else name }
        //非刷卡的全部退款成功后请求状态同步
        if (paxChannelDeferred.isEmpty()) {
            // With nothing for the terminal, loading is dismissed first and onlineRefundEnabled is
            // forced to true. This path identifies the order by orderDetailId rather than
            // orderDetail.orderId.
            viewModel.dismissLoading()
            viewModel.requestOrderRefund(
                detailViewModel.orderDetailId, payChannel, really = detailViewModel.selectRefundInventory.value, onlineRefundEnabled = true,
                idempotencyUuID = refundId, onSuccess = RefreshDetailAfterNonCardRefund(detailViewModel, onSuccess), onFailure = onFailure
            )
            return
        }

        // The terminal refunds run in a new scope on Dispatchers.IO, and this function suspends
        // until the whole batch returns.
        val batchResultList = CoroutineScope(Dispatchers.IO).async {
            paxChannelDeferred.RefundAllBillsSuspend(viewModel, context)
        }.await()

        //pax 报错退款终端路由不到终端
        if (batchResultList != null && batchResultList.isNotEmpty()) {
            val result = batchResultList.first()
            // Only the first result is checked for a missing terminal, and that error alone aborts
            // the refund with no server call.
            if (result.result?.exceptionOrNull() is PaxNoTerminalException) {
                onFailure()
                viewModel.dismissLoading()
                // The bill flow reports this error through errorMessage, while the single-record
                // flow shows a toast.
                if (hasRefundBills) {
                    viewModel.errorMessage.value = StringResourceUtils.getString2(R.string.payment_terminal_no_terminal)
                } else {
                    ToastUtil.showPlainRes(R.string.payment_terminal_no_terminal)
                }
                return
            }

            if (hasRefundBills) {
                for (item in batchResultList) {
                    // Each result is matched to an entry whose id equals the result's
                    // transactionId. Results with no match are skipped.
                    val index = viewModel.refundTransactions.indexOfFirst { it.id == item.transactionId }
                    if (index != -1) {
                        val entity = viewModel.refundTransactions[index]
                        val itemResult = item.result
                        val transactionId: String
                        val bindSuccess: Boolean
                        val evaluationMark: String
                        if (itemResult != null) {
                            val errorCode: String?
                            val errorMsg: String?
                            val exception = itemResult.exceptionOrNull()
                            // The error code and message come from the exception type. A
                            // successful result gives null for both.
                            when (exception) {
                                null -> {
                                    errorCode = null
                                    errorMsg = null
                                }

                                is PaxException -> {
                                    errorCode = exception.code
                                    errorMsg = exception.msg
                                }

                                is CalriRaException -> {
                                    errorCode = exception.code
                                    errorMsg = exception.msg
                                }

                                else -> {
                                    // For other exceptions, the cause and message are converted
                                    // with toString, so a missing one becomes the text "null".
                                    errorCode = exception.cause.toString()
                                    errorMsg = exception.message.toString()
                                }
                            }
                            // Despite their names, transactionId and evaluationMark hold the error
                            // code and message. Success means the error code is null.
                            transactionId = errorCode ?: ""
                            evaluationMark = errorMsg ?: ""
                            bindSuccess = errorCode == null
                        } else {
                            // A missing result is recorded as a failure, with the literal "null"
                            // as both code and message.
                            bindSuccess = false
                            transactionId = "null"
                            evaluationMark = "null"
                        }

                        // The entry is replaced by a copy carrying the result. The server call
                        // below still runs even when some terminal refunds failed.
                        viewModel.refundTransactions[index] =
                            entity.copy(result = BillRefundTransactionResultModel(err_code = transactionId, err_msg = evaluationMark, is_success = bindSuccess))
                    }
                }
                // The server refund is requested once for the whole order after all results are
                // recorded, and no process channel is passed.
                viewModel.requestOrderRefund(
                    orderDetail.orderId, really = detailViewModel.selectRefundInventory.value, onlineRefundEnabled = viewModel.isOnlineRefundEnabled,
                    idempotencyUuID = refundId, onSuccess = RefreshDetailAfterBillRefunds(detailViewModel, onSuccess), onFailure = onFailure
                )
            } else {
                // Without refund bills only one record exists, so the first result decides the
                // outcome.
                val adapter = batchResultList.first()
                val adapterResult = adapter.result
                if (adapterResult != null) {
                    // On success, the card number and type are taken from the terminal result and
                    // sent with the server request.
                    if (adapterResult.isSuccess) {
                        viewModel.requestOrderRefund(
                            orderId = orderDetail.orderId,
                            process = payChannel,
                            really = detailViewModel.selectRefundInventory.value,
                            onlineRefundEnabled = viewModel.isOnlineRefundEnabled,
                            idempotencyUuID = refundId, cardNo = viewModel.cardNoOf(adapterResult), cardType = viewModel.cardTypeOf(adapterResult),
                            onSuccess = RefreshDetailAfterTerminalRefund(detailViewModel, onSuccess),
                            onFailure = onFailure
                        )
                    }
                    // A Result is either a success or a failure, so at most one of this branch and
                    // the one above runs.
                    val throwable = adapterResult.exceptionOrNull()
                    if (throwable != null) {
                        ErrorToaster.showError(throwable)
                        viewModel.handleRefundErrorOf(throwable)
                        onFailure()
                    }
                } else {
                    // A null Result is treated as a failure, so loading is dismissed and onFailure
                    // runs.
                    viewModel.dismissLoading()
                    onFailure()
                }
            }
        } else {
            viewModel.dismissLoading()
            onFailure()
        }

    }
}
