/*
 * Renders a full-screen tip entry dialog where the user picks one transaction from an order's
 * bills and enters a tip for it. tipsEnterDialog owns the selected-transaction state and the flag
 * that opens the editable input. It passes both down to billListView on the left, built from
 * billItemView and transactionItemView, and to tipsEnterAmountSection on the right, built from
 * preTipsAmountView and amountInputRow. Typed digits live in AmountInputViewModel, which is bound
 * to the selection state once, on first composition. Picking a transaction reloads its post tip
 * into that view model, and the keypad's done action submits the entered amount through
 * OrderOperationViewModel.
 */
package com.fensaren.module_order_list.detail.ui.view.dialogView.tips_enter

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.data.order.model.detail_v2.BillRefundInfoModel
import com.fensaren.data.order.model.detail_v2.BillTransactionModel
import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel
import com.fensaren.data.order.model.detail_v2.canTipsEnter
import com.fensaren.data.order.model.detail_v2.cannotTipsEnterToast
import com.fensaren.data.order.model.detail_v2.getPaymentMethodShow
import com.fensaren.module_checkout.view_model.AmountInputViewModel
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel

import amountinput.AmountInputView
import amountinput.AmountRatiosInputView
import app.common.util.PriceFormatter
import app.common.util.StringResourceUtils
import app.eventflow.ToastState
import app.ext.clickableNoIndication
import app.tabs.CommonButton
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.CommonVerticalDivider
import ui.common.Surface

// 前置小费金额
@Composable
fun preTipsAmountView(modifier: Modifier, amount: Long) {
    // Read-only card for a transaction's preset tip, formatted by PriceFormatter.formatAmount; the
    // caller in tipsEnterAmountSection only passes amounts above zero.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            modifier = Modifier.fillMaxWidth(),
            text = stringResource(R.string.tips_amount),
            style = AppTypography.titleStyle().copy(color = AppColors.textColor()),
            textAlign = TextAlign.Left
        )
        Spacer(Modifier.size(12.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .background(Color.White, RoundedCornerShape(8.dp))
                .padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = PriceFormatter.formatAmount(amount),
                style = AppTypography.amountStyle(),
                color = AppColors.accentColor()
            )
        }
    }
}

// 输入金额区域
@Composable
fun tipsEnterAmountSection(
    isShowAdditionalTip: MutableState<Boolean>,
    amount: Long?,
    amountInputViewModel: AmountInputViewModel,
    maxValue: Long? = null,
    onDoneClick: (Long) -> Unit
) {
    // Copies PriceFormatter.supportedCurrencies into a list that is given to AmountRatiosInputView
    // as its ratios; if the list is empty, the ratio row is skipped.
    val currencies: List<String> = PriceFormatter.supportedCurrencies.map { it }
    Column(
        modifier = Modifier
            .width(480.dp)
            .padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The preset tip card appears only for a positive amount; null and 0 both hide it, so
            // the input row then takes the whole width. Example: with a preset tip of 500 and the
            // editor open, the card and the input share the row as two equal-weight halves.
            amount?.takeIf { it > 0 }?.let {
                preTipsAmountView(modifier = Modifier.weight(1f), amount = it)
            }

            // isAdditionalTip is true exactly when a positive preset tip exists, which switches
            // the label to the additional-tip text and adds the clear icon and border; with no
            // preset tip there is no clear icon, so the editor cannot be collapsed from here.
            if (isShowAdditionalTip.value) {
                amountInputRow(
                    modifier = Modifier.weight(1f),
                    isAdditionalTip = (amount ?: 0L) > 0,
                    amountInputViewModel = amountInputViewModel,
                ) {
                    // The clear icon collapses the editor back to the hint and add button; the
                    // amount held in amountInputViewModel is not reset here.
                    isShowAdditionalTip.value = false
                }
            }
        }

        if (isShowAdditionalTip.value) {
            Spacer(Modifier.size(12.dp))
            // maxValue is given to AmountRatiosInputView as its amount. tipsEnterDialog always
            // passes a non-null value (the transaction amount or 0), so on that path only an empty
            // currency list hides the ratios.
            if (currencies.isNotEmpty() && maxValue != null) {
                AmountRatiosInputView(
                    amount = maxValue,
                    ratios = currencies,
                    amountInputViewModel = amountInputViewModel
                )
            }
            // The keypad's checkout action hands the entered value to onDoneClick.
            AmountInputView(
                amountInputViewModel = amountInputViewModel,
                onCheckoutClick = onDoneClick
            )
        } else {
            // Collapsed state, reached when a preset tip exists and the editor is not open:
            // explains that the preset tip cannot be edited and offers a button that opens the
            // additional tip input.
            Spacer(Modifier.size(6.dp))
            Text(
                stringResource(R.string.preset_tip_non_editable),
                style = AppTypography.bodyStyle().copy(color = AppColors.hintColor()),
            )
            // Takes the remaining column height so the add button sits at the bottom of the pane.
            Spacer(Modifier.weight(1f))
            CommonButton(
                backgroundColor = AppColors.buttonColor(),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp)
                    .clip(shape = RoundedCornerShape(8.dp)),
                icon = painterResource(R.drawable.ic_add_additional_tip),
                text = stringResource(R.string.add_additional_tip),
                textStyle = AppTypography.labelStyle().copy(color = AppColors.textColor()),
                onClick = {
                    isShowAdditionalTip.value = true
                }
            )
        }
    }
}

// 输入金额
@Composable
fun amountInputRow(
    modifier: Modifier,
    isAdditionalTip: Boolean,
    amountInputViewModel: AmountInputViewModel,
    onDelete: () -> Unit
) {
    // Label row above a 48dp amount display whose text comes from amountInputViewModel rather than
    // from a parameter.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The label reads as an additional tip when a preset tip exists, otherwise as the
            // plain tip amount.
            Text(
                modifier = Modifier.weight(1f),
                text = stringResource(if(isAdditionalTip) R.string.additional_tip else R.string.tips_amount),
                style = AppTypography.titleStyle().copy(color = AppColors.textColor()),
                textAlign = TextAlign.Left,
            )
            if (isAdditionalTip) {
                Image(
                    painter = painterResource(com.fensaren.module_common.R.drawable.ic_clear_gray_20),
                    contentDescription = null,
                    modifier = Modifier.clickableNoIndication {
                        onDelete()
                    }
                )
            }
        }
        Spacer(Modifier.size(12.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .background(Color.White, RoundedCornerShape(8.dp))
                .then(
                    if (isAdditionalTip) { // 精确设置边框属性
                        // A 3dp border in the selected colour marks the additional-tip field; the
                        // plain field gets no border.
                        Modifier.border(3.dp, AppColors.selectedBorderColor(), AppShapes.borderShape())
                    } else Modifier
                )
                .padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // showText is read from the active model on each composition, so the display follows
            // typing; an empty string is drawn as "0".
            val showText = amountInputViewModel.getActiveModel().showText.value
            // The amount uses the accent colour while the text is empty or isEntering() is true,
            // and the muted colour otherwise.
            val enable = showText.isEmpty() || amountInputViewModel.isEntering()
            Text(
                text = if (showText.isEmpty()) "0" else showText,
                style = AppTypography.amountStyle(),
                color = if (enable) AppColors.accentColor() else AppColors.mutedColor(),
            )
        }
    }
}

// 账单内容区域
@Composable
fun billItemView(
    billTitle: String,
    bill: OrderDetailBillModel,
    selectedTransaction: BillTransactionModel? = null,
    onSelect: (BillTransactionModel) -> Unit
) {
    // One bill: an optional header and its transactions; each row receives the bill's refund_info,
    // which decides whether that transaction can take a tip.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // An empty title means no header; billListView passes "" when there is only one bill.
        if (billTitle.isNotEmpty()) {
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 4.dp),
                text = billTitle,
                style = AppTypography.bodyStyle().copy(color = AppColors.enabledTextColor()),
                textAlign = TextAlign.Left,
            )
        }
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // A null transaction_list renders no rows. Selection is matched by trans_id rather
            // than object identity, so any copy with the same id shows as selected.
            bill.transaction_list?.forEach { transaction ->
                transactionItemView(
                    isSelected = transaction.trans_id == selectedTransaction?.trans_id,
                    transaction = transaction,
                    refundInfo = bill.refund_info,
                    onSelect = onSelect
                )
            }
        }
    }
}

// 账单列表和标题
@Composable
fun billListView(
    billList: List<OrderDetailBillModel>,
    selectedTransaction: BillTransactionModel? = null,
    onSelect: (BillTransactionModel) -> Unit
) {
    // Left pane, 400dp wide: a heading above a scrolling list that takes the rest of the height.
    Column(
        modifier = Modifier
            .width(400.dp)
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            modifier = Modifier.fillMaxWidth(),
            text = stringResource(R.string.select_a_transaction),
            style = AppTypography.titleStyle().copy(color = AppColors.textColor()),
            textAlign = TextAlign.Left,
        )
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            state = rememberLazyListState(),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // Headers number bills from 1 using the list index. With three bills they read as the
            // bill string followed by 1, 2 and 3. With one bill, takeIf yields null, so the title
            // becomes "" and the header is hidden.
            itemsIndexed(billList) { index, bill ->
                billItemView(
                    billTitle = "${stringResource(R.string.bill)} ${index + 1}".takeIf { billList.size > 1 } ?: "",
                    bill = bill,
                    selectedTransaction = selectedTransaction,
                    onSelect = onSelect
                )
            }
        }
    }
}

// 小费输入框
@Composable
fun tipsEnterDialog(billList: List<OrderDetailBillModel>, onDismiss: () -> Unit) {
    // Both view models come from viewModel(), so they are scoped to the surrounding
    // ViewModelStoreOwner rather than to this composable and may outlive the dialog.
    val orderViewModel: OrderOperationViewModel = viewModel()
    val amountInputViewModel: AmountInputViewModel = viewModel()
    // Picks the first bill that holds at least one tippable transaction, skipping bills with a
    // null list; the result is null when no bill qualifies, which leaves nothing selected.
    val tipsEnterBill = billList.firstOrNull { bill ->
        bill.transaction_list?.any { transaction ->
            canTipsEnter(transaction, bill.refund_info)
        } == true
    }
    // The initial selection is that bill's first tippable transaction. remember keeps the state
    // for the dialog's lifetime, so a later change to billList does not reselect.
    val selectedTransactionState = remember {
        mutableStateOf<BillTransactionModel?>(
            tipsEnterBill?.transaction_list?.find { transaction ->
                canTipsEnter(transaction, tipsEnterBill?.refund_info)
            }
        )
    }
    // A delegated var over the same state object, so writes through it are seen by the listener
    // below, which is given selectedTransactionState itself.
    var selectedTransaction by selectedTransactionState
    // The editor opens at once when the selection has no preset tip (null or 0); with a preset tip
    // it starts collapsed behind the add button.
    var isShowAdditionalTip = remember { mutableStateOf((selectedTransaction?.tips_details?.pre_tips_amount ?: 0L) == 0L) }

    // Runs once on first composition. It binds the output listener to the selection state, loads
    // the selected transaction's existing post tip (0 if none) into the calculator, and caps input
    // at 1_000_000.
    LaunchedEffect(Unit) {
        amountInputViewModel.bindListener(AmountOutputListener(selectedTransactionState, amountInputViewModel))
        amountInputViewModel.applyCalculatorValue(selectedTransaction?.tips_details?.post_tips_amount ?: 0L)
        amountInputViewModel.setMaxValueOrUnset(1_000_000L)
    }

    // Picking a transaction with no preset tip forces the editor open; picking one with a preset
    // tip leaves the flag as it was. The calculator is then reloaded with the new selection's post
    // tip, replacing whatever was typed.
    val onSelect: (BillTransactionModel) -> Unit = { transaction ->
        selectedTransaction = transaction
        if ((transaction.tips_details?.pre_tips_amount ?: 0L) == 0L) {
            isShowAdditionalTip.value = true
        }
        amountInputViewModel.applyCalculatorValue(selectedTransaction?.tips_details?.post_tips_amount ?: 0L)
    }

    // Submits only when a transaction is selected; with none, the done action does nothing.
    val onDoneClick: (Long) -> Unit = { amount ->
        selectedTransaction?.let { transaction ->
            orderViewModel.submitTipsWithTransaction(amount, transaction)
        }
    }

    // Full-screen scrim; a tap anywhere outside the panel dismisses the dialog.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors2.scrimColor())
            .clickableNoIndication {
                onDismiss()
            },
        contentAlignment = Alignment.Center
    ) {
        // The empty click handler consumes taps on the panel so they never reach the scrim's
        // dismiss handler.
        Column(
            modifier = Modifier
                .width(880.dp)
                .height(570.dp)
                .clip(AppShapes.dialogShape())
                .background(AppColors.dialogBackgroundColor())
                .clickableNoIndication {},
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            tipsEnterTitle(onDismiss)
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                billListView(
                    billList = billList,
                    selectedTransaction = selectedTransaction,
                    onSelect = onSelect
                )
                CommonVerticalDivider(
                    modifier = Modifier.fillMaxHeight(),
                    color = AppColors.dividerColor()
                )
                // maxValue falls back to 0 when nothing is selected, so it is never null here.
                tipsEnterAmountSection(
                    isShowAdditionalTip = isShowAdditionalTip,
                    amount = selectedTransaction?.tips_details?.pre_tips_amount,
                    amountInputViewModel = amountInputViewModel,
                    maxValue = selectedTransaction?.amount ?: 0L,
                    onDoneClick = onDoneClick
                )
            }
        }
    }
}

// 标题
@Composable
fun tipsEnterTitle(onDismiss: () -> Unit) {
    // A 72dp header bar with the dialog title on the left and a close target on the right.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(72.dp)
            .background(AppColors.titleBackgroundColor()),
        contentAlignment = Alignment.CenterStart
    ) {
        Text(
            modifier = Modifier
                .padding(start = 20.dp)
                .fillMaxWidth(),
            text = stringResource(R.string.tip_entry),
            style = AppTypography.headerStyle().copy(color = AppColors.textColor()),
            textAlign = TextAlign.Left
        )

        // A 64dp-wide close target spanning the full header height; tapping it calls onDismiss.
        Box(
            modifier = Modifier
                .width(64.dp)
                .height(72.dp)
                .align(Alignment.CenterEnd)
                .clickableNoIndication {
                    onDismiss()
                },
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(id = com.fensaren.module_common.R.drawable.icon_common_dialog_close),
                contentDescription = null
            )
        }
    }
}

// 每笔交易
@Composable
fun transactionItemView(
    isSelected: Boolean,
    transaction: BillTransactionModel,
    refundInfo: BillRefundInfoModel? = null,
    onSelect: (BillTransactionModel) -> Unit
) {
    // cannotTipsEnterToast returns 0 when tipping is allowed; any other value is passed to
    // StringResourceUtils.getString2 to build the toast text.
    val cannotEnterToast = cannotTipsEnterToast(transaction, refundInfo)
    val canEnter = cannotEnterToast == 0
    // Rows that cannot take a tip still respond to taps: they show the toast instead of calling
    // onSelect, so the selection never moves to them.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(68.dp),
        selected = isSelected,
        onClick = {
            if(canEnter) {
                onSelect(transaction)
            } else {
                ToastState.showToast(StringResourceUtils.getString2(cannotEnterToast))
            }
        }
    ) {
        Row(
            modifier = Modifier
                .padding(horizontal = 20.dp)
                .padding(vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The label colour is the selected-border colour on the selected row and white
            // otherwise, but the disabled colour wins whenever the transaction cannot take a tip.
            val enabledLabelColor = if(isSelected) AppColors.selectedBorderColor() else Color.White
            Column(
                modifier = Modifier.width(200.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = getPaymentMethodShow(transaction),
                    style = AppTypography.labelStyle().copy(color = if (canEnter) enabledLabelColor else AppColors.disabledColor()),
                )
                // Shows "-" when auth_code is null or empty, otherwise the auth code label
                // followed by the code.
                val description =
                    if (transaction.auth_code.isNullOrEmpty()) "-" else "${stringResource(R.string.auth_code)}: ${transaction.auth_code}"
                Text(
                    text = description,
                    style = AppTypography.bodyStyle().copy(color = if (canEnter) AppColors.enabledTextColor() else AppColors.disabledColor()),
                )
            }
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.End
            ) {
                // The paid line always shows the transaction amount with currency, whether or not
                // a tip can be entered.
                val price = stringResource(R.string.bill_number_paid) + ": " + PriceFormatter.formatWithCurrency(transaction.amount)
                Text(
                    text = price,

                    style = AppTypography.labelStyle().copy(color = if (canEnter) enabledLabelColor else AppColors.disabledColor()),
                )
                // Shows "--" when tips_details is null; a record whose amount is null shows 0
                // formatted with currency.
                val tipsPrice = transaction.tips_details?.let {
                    stringResource(R.string.tips_tips) + ": " + PriceFormatter.formatWithCurrency(it.amount ?: 0)
                } ?: "--"
                Text(
                    text = tipsPrice,
                    style = AppTypography.bodyStyle().copy(color = if (canEnter) AppColors.enabledTextColor() else AppColors.disabledColor()),
                )
            }
        }
    }
}
