/*
 * Shows the bill refund confirmation dialog and a scrollable list of the bill's payment
 * transactions, each row showing either a reason it cannot be refunded or editors for its refund
 * and tips amounts. All three composables get the same OrderOperationViewModel through
 * viewModel(), so the bill, refund type, transaction list and edit callback are shared state.
 * Tapping an amount box writes the current and paid amounts into the view model and installs an
 * onCountdownTick callback that sends a new amount to adjustRefundAmount or adjustRefundTipsAmount
 * for that transaction. The bottom buttons move the caller's currentStep back or forward by one,
 * with forward gated on the amount rules.
 */
package com.fensaren.module_order_list.detail.ui.view.dialogView.refund_bill

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.data.order.model.detail_v2.BillRefundTransactionModel
import com.fensaren.data.order.model.detail_v2.notAllowRefundString
import com.fensaren.data.order.model.detail_v2.refundAmountTotal
import com.fensaren.data.order.model.detail_v2.refundAmountTotalNotTips
import com.fensaren.module_common.ui.view.CommonLazyColumnScrollbar
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel

import app.ext.clickableNoIndication
import app.format.TimezoneDateManager
import app.pricing.PaymentChannels
import app.common.util.PriceFormatter
import refund.RefundBillBottomView
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import ui.common.CommonDivider
import ui.common.NewCommonDialog

/**
 * 退款账单确认弹窗
 *
 * 展示账单号、可分配金额或退款总金额，以及该账单的支付流水列表。
 *
 * @param currentStep      当前步骤的状态
 */
@Composable
fun RefundBillConfirmView(
    currentStep: MutableState<Int>
) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so this dialog and
    // every transaction row read and write the same refund state.
    val viewModel = viewModel<OrderOperationViewModel>()
    val shareViewModel = viewModel<OrderDetailViewModel>()

    // 获取待退款账单，为空时不显示弹窗
    val data = viewModel.selectedBill ?: return

    // Both totals are recomputed from the same transaction list on every recomposition, so they
    // always match what the rows below display.
    val refundAmountTotal = viewModel.refundTransactions.refundAmountTotal()
    // The variant without tips is the one compared against the items amount, so tips never count
    // toward the amount left to distribute.
    val refundAmountTotalNotTips = viewModel.refundTransactions.refundAmountTotalNotTips()
    // Amount still to distribute in items mode; for example 5000 from the items minus 3000 across
    // transactions leaves 2000, while 5600 across transactions gives -600. Only exactly zero
    // counts as fully distributed.
    val leftAmount = viewModel.getItemsRefundAmount() - refundAmountTotalNotTips

    // The dialog is always shown while this composable runs; clicks outside do not close it, and
    // closing only clears isRefundDialogShown without touching currentStep. In "all" mode the
    // bottom view also gets an extra label, otherwise an empty string.
    NewCommonDialog(
        visible = true,
        title = stringResource(R.string.bill_number_refund),
        isShowCloseIcon = true,
        properties = DialogProperties(
            dismissOnClickOutside = false,
        ),
        buttonArrangement = NewButtonArrangement.None,
        onDismissRequest = {
            viewModel.isRefundDialogShown = false
        },
        bottomContent = {
            RefundBillBottomView(
                if (viewModel.refundType == "all") stringResource(R.string.bill_number_refund_incl) else "",
                {
                    // Moves the shared step back by one; this view does no range check on the
                    // value.
                    currentStep.value = currentStep.value - 1
                },
                {
                    // This guard repeats the items-mode part of the enabled flag below. In items
                    // mode the step only advances once leftAmount is exactly zero. Other modes
                    // advance without a check here and rely on the enabled flag for the amount and
                    // validity rules.
                    if (viewModel.refundType != "items" || leftAmount == 0L) {
                        currentStep.value = currentStep.value + 1
                    }
                },
                // items 模式下需分配完金额，其余模式需有退款金额
                (if (viewModel.refundType == "items") leftAmount == 0L else refundAmountTotal > 0L) &&
                        viewModel.isRefundInputValid() && viewModel.isRefundAllowed(),
            )
        },
        contentSlot = {
            // 对话框内容
            Column(
                modifier = Modifier
                    .height(448.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // 头部，账单号信息
                Row(
                    modifier = Modifier
                        .height(60.dp)
                        .padding(horizontal = 20.dp)
                        .fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.End
                ) {
                    // The title takes weight 1f, so it fills the free width and pushes the amount
                    // texts to the right edge.
                    Text(
                        text = stringResource(R.string.bill_number_bill_no) + " " + data.bill_number,
                        modifier = Modifier.weight(1f),
                        style = AppTypography.title().copy(color = Color.White),
                        textAlign = TextAlign.Start,
                    )
                    // 显示可分配金额（仅在 items 模式下显示）
                    if (viewModel.refundType == "items") {
                        // The label and the amount are separate texts so that only the amount
                        // changes color.
                        Text(
                            text = stringResource(R.string.bill_number_amount_left_distribution) + "  ",
                            style = AppTypography.label().copy(
                                color = AppColors.secondaryText()
                            )
                        )
                        // A negative value means more was assigned than the items allow, and it is
                        // drawn in the warning color; with 4000 for the items and 4500 assigned,
                        // -500 shows as a warning.
                        Text(
                            text = PriceFormatter.formatWithCurrency(leftAmount),
                            style = AppTypography.label().copy(
                                color = if (leftAmount < 0) AppColors.warningText() else AppColors.secondaryText()
                            )
                        )
                    } else {
                        // 显示退款总金额
                        Text(
                            text = stringResource(R.string.bill_number_refund_total) + PriceFormatter.formatWithCurrency(
                                refundAmountTotal
                            ),
                            style = AppTypography.label().copy(
                                color = AppColors.secondaryText()
                            )
                        )
                    }
                }

                // 支付流水列表
                val listState = rememberLazyListState()
                // The scrollbar and the LazyColumn get the same listState, so the scrollbar
                // follows the list's scroll position.
                CommonLazyColumnScrollbar(
                    state = listState,
                    showScrollbar = true,
                ) {
                    // No key is given to items, so rows are identified by their position in
                    // refundTransactions.
                    LazyColumn(state = listState) {
                        // The list reads refundTransactions again, separately from
                        // the two used for the totals above.
                        items(viewModel.refundTransactions) { transaction ->
                            RefundTransactionItemView(transaction)
                        }
                    }
                }
            }
        },
    )
}

/**
 * 单笔支付流水的退款视图
 *
 * 展示支付渠道、支付时间、实付金额与小费，
 * 以及可退款金额的编辑区域或不可退款的原因。
 *
 * @param model 支付流水的退款数据
 */
@Composable
fun RefundTransactionItemView(model: BillRefundTransactionModel) {
    // The same shared instance as the dialog, needed here for refundType, which decides whether
    // the refund reason text applies.
    val viewModel = viewModel<OrderOperationViewModel>()
    // Clip comes before background so the fill follows the card shape, and padding comes after it
    // so the content is inset while the fill still covers the full card.
    Column(
        modifier = Modifier
            .clip(AppShapes.card())
            .background(AppColors.cardBackground())
            .padding(horizontal = 20.dp)
    ) {
        // 支付信息行
        Row(
            modifier = Modifier
                .height(68.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With weights 2f and 1f, the payment description column takes two thirds of the row
            // and the amounts column one third.
            Column(
                modifier = Modifier.weight(2f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Nulls become empty strings so the check below treats a missing value and an
                // empty one alike.
                val thirdPartyPayChannel = model.transaction.third_party_pay_channel ?: ""
                val paymentNo = model.transaction.payment_no ?: ""
                // If both parts are empty nothing is appended to the channel label; otherwise they
                // are joined with two spaces and wrapped in parentheses after the label.
                val paymentInfo = if (thirdPartyPayChannel.isEmpty() && paymentNo.isEmpty()) {
                    ""
                } else {
                    // If only one part is present, the two-space separator is still kept on its
                    // side.
                    thirdPartyPayChannel + "  " + paymentNo
                }
                // 支付渠道名称及第三方渠道、支付单号
                Text(
                    text = PaymentChannels.getPayChannelLabel(
                        model.transaction.pay_channel ?: "",
                        model.transaction.pay_sub_channel,
                    ) + (if (paymentInfo.isNotEmpty()) "  (" + paymentInfo + ")" else ""),
                    style = AppTypography.body().copy(color = Color.White)
                )
                // 支付时间
                Text(
                    text = TimezoneDateManager.formatMillis(
                        model.transaction.create_at,
                        "yyyy-MM-dd HH:mm"
                    ),
                    style = AppTypography.caption().copy(color = AppColors.secondaryText())
                )
            }
            // Paid amount and tips are end-aligned; a missing tips_details shows as a zero tip.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.End,
            ) {
                // 支付金额
                Text(
                    text = stringResource(R.string.bill_number_paid) + ": " + PriceFormatter.formatWithCurrency(
                        model.transaction.amount
                    ),
                    style = AppTypography.body().copy(color = Color.White)
                )
                // 小费
                Text(
                    text = stringResource(R.string.tips_tips) + ": " + PriceFormatter.formatWithCurrency(
                        model.transaction.tips_details?.amount ?: 0L
                    ),
                    style = AppTypography.caption().copy(color = AppColors.secondaryText())
                )
            }
        }
        // Separates the payment information from the refund row below.
        CommonDivider(color = AppColors.divider())
        // Any non-empty reason for the current refundType replaces the amount editors entirely;
        // the string is computed twice per recomposition, here and for the text.
        if (model.notAllowRefundString(viewModel.refundType).isNotEmpty()) {
            // Uses the same 56dp height as the amount row, so a card has the same height whether
            // it shows a reason or editors.
            Row(
                modifier = Modifier
                    .height(56.dp)
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Text(
                    text = model.notAllowRefundString(viewModel.refundType),
                    style = AppTypography.label().copy(color = AppColors.warningText())
                )
            }
        } else RefundTransactionItemAmountView(model)

    }
}

/**
 * Splits the row into two equal halves, refund amount on the left and tips on the right. Each half
 * is filled only when its has flag is true and is editable only when its canEdit flag is true;
 * otherwise it shows a read-only value, with null shown as 0.
 */
@Composable
fun RefundTransactionItemAmountView(model: BillRefundTransactionModel) {
    // This instance receives the edit state: orderStartTime, orderEndTime and onCountdownTick are
    // all overwritten when an amount box is tapped.
    val viewModel = viewModel<OrderOperationViewModel>()
    Row(
        modifier = Modifier
            .height(56.dp)
            .fillMaxWidth(),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The half keeps its weight even when it is empty, so the tips half stays on the right
        // when there is no refund amount.
        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.Start),
        ) {
            // Without a refund amount the left half shows nothing at all, not even the label.
            if (model.hasRefundAmount) {
                Text(
                    text = stringResource(R.string.bill_number_refund) + ": ",
                    style = AppTypography.body().copy(color = Color.White)
                )
                if (model.canEditRefundAmount) {
                    // The two values are written before the callback is set, and the callback
                    // captures this model, so later amounts apply to this transaction. Because
                    // onCountdownTick holds only one callback, the most recently tapped box
                    // receives the edits.
                    RefundAccountItemView(
                        amount = model.refund_amount,
                        onEdit = {
                            // 记录当前退款金额与实付金额，并设置编辑回调
                            viewModel.orderStartTime.value = model.refund_amount ?: 0
                            viewModel.orderEndTime.value = model.transaction.amount
                            viewModel.onCountdownTick = { amount ->
                                viewModel.adjustRefundAmount(model, amount, false)
                            }
                        },
                    )
                    Image(
                        painter = painterResource(R.drawable.ic_common_symbol_increase),
                        contentDescription = null,
                        modifier = Modifier
                            .size(24.dp)
                            .clickableNoIndication {
                                // Passes only increase = true and leaves the other parameters at
                                // their defaults in the view model.
                                viewModel.adjustRefundAmount(model, increase = true)
                            },
                    )
                } else {
                    // The read-only value shows a null refund amount as 0.
                    Text(
                        text = PriceFormatter.formatWithCurrency(model.refund_amount ?: 0),
                        style = AppTypography.body().copy(color = Color.White)
                    )
                }
            }
        }
        // The tips half is end-aligned so its content sits against the right edge of the row.
        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
        ) {
            // Same rule as the refund amount: without a refund tips amount the right half is left
            // empty.
            if (model.hasRefundTipsAmount) {
                Text(
                    text = stringResource(R.string.tips_tips) + ": ",
                    style = AppTypography.body().copy(color = Color.White)
                )
                // 编辑退款小费金额
                if (model.canEditRefundTipsAmount) {
                    // Unlike the refund amount, orderEndTime is set to null here when the
                    // transaction has no tips_details.
                    RefundAccountItemView(
                        amount = model.refund_tips_amount,
                        onEdit = {
                            // 记录当前退款小费与实付小费，并设置编辑回调
                            viewModel.orderStartTime.value = model.refund_tips_amount ?: 0
                            viewModel.orderEndTime.value = model.transaction.tips_details?.amount
                            viewModel.onCountdownTick = { amount ->
                                viewModel.adjustRefundTipsAmount(model, amount, false)
                            }
                        },
                    )
                    Image(
                        painter = painterResource(R.drawable.ic_common_symbol_increase),
                        contentDescription = null,
                        modifier = Modifier
                            .size(24.dp)
                            .clickableNoIndication {
                                // Works like the refund amount's increase button, but goes through
                                // adjustRefundTipsAmount.
                                viewModel.adjustRefundTipsAmount(model, increase = true)
                            },
                    )
                } else {
                    // The read-only value shows a null refund tips amount as 0.
                    Text(
                        text = PriceFormatter.formatWithCurrency(model.refund_tips_amount ?: 0),
                        style = AppTypography.body().copy(color = Color.White)
                    )
                }
            }
        }
    }
}

/**
 * 退款金额输入框
 *
 * 点击后进入金额编辑；金额为空时以 0 和占位颜色显示。
 *
 * @param amount 退款金额
 * @param onEdit 点击回调
 */
@Composable
fun RefundAccountItemView(amount: Long? = null, onEdit: () -> Unit) {
    // clickableNoIndication is applied before border and padding, so the whole 100 by 32 dp box,
    // border included, responds to taps.
    Box(
        modifier = Modifier
            .width(100.dp)
            .height(32.dp)
            .clickableNoIndication { onEdit() }
            .border(
                width = 1.dp,
                color = AppColors.inputBorder(),
                shape = AppShapes.input()
            )
            .padding(
                horizontal = 8.dp,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // A null amount is formatted as 0 but drawn in the placeholder color, so an unset amount
        // and a real zero differ only by color.
        Text(
            text = PriceFormatter.formatAmount(amount ?: 0L),
            style = AppTypography.inputText().copy(
                color = if (amount != null) Color.White else AppColors.placeholderText()
            )
        )
    }
}
