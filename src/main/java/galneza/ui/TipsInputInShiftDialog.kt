/*
 * Builds the tips entry dialog used during a shift, which is drawn only while
 * billViewModel.isTipsMode() is true. When tips mode turns on, TipsInputInShiftDialog resets the
 * calculator and picks a starting payment method. TipsContentView then stacks the content: either
 * one order's details or a staff summary, followed by the payment method row, the amount box and
 * the calculator. ShiftTipsListViewModel holds the shared state: showMore switches between the
 * single order and batch layouts, selectedEnterTipsState and enterTipsItemState feed the order
 * details and the payment options, and paymentMethodState is written both by the opening effect
 * and by taps in TipsPayMethodView. The typed amount is read from
 * calculatorViewModel.amountOutput.
 */
package galneza.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import app.billinfo.calculatorNumberView
import app.common.util.StringResourceUtils
import app.common.util.ToastUtil
import app.ext.clickableNoIndication
import app.format.MoneyFormatter
import app.format.TimezoneDateManager
import app.pricing.excludedTipsPaymentMethods
import app.pricing.PaymentChannels.getPayChannelLabel
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.change_schedule.model.EnterTipsItemModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import com.fensaren.module_home.change_schedule.shift_detail.view_model.ShiftTipsListViewModel
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * 小费金额显示框
 */
@Composable
fun TipsAmountShowView(
    shiftTipsListViewModel: ShiftTipsListViewModel,
    calculatorViewModel: CalculatorViewModel
) {
    // In single order mode, the order chosen in the list supplies both the meal label on the left
    // and the fallback amount on the right.
    val currentEnterTipsItem = shiftTipsListViewModel.selectedEnterTipsState
    val mealNumber = currentEnterTipsItem.item.meal_number.orEmpty()
    // A meal number of "12" shows as "#12", while a null or empty meal number leaves the label
    // blank.
    val mealNumberText = if (mealNumber.isEmpty()) "" else "#" + currentEnterTipsItem.item.meal_number
    val amountOutputShowText =
        calculatorViewModel.amountOutput.showText.value.ifEmpty { "" }
    // This fallback is used only in single order mode: a positive stored amount is formatted by
    // MoneyFormatter, and zero or a negative value shows as the plain text "0".
    val enterAmount =
        if (currentEnterTipsItem.amount > 0) MoneyFormatter.formatAmount(
            currentEnterTipsItem.amount
        ) else "0"
    val amountShowText = amountOutputShowText

    // In batch mode (showMore) the box shows only the calculator text, centred; otherwise the meal
    // label sits on the left and the amount on the right.
    val isShowMore = shiftTipsListViewModel.showMore
    Box(
        Modifier
            .fillMaxWidth()
            .height(48.dp)
            .border(
                1.dp, AppColors2.borderColor, AppShapes.roundedMedium
            ),
        contentAlignment = if (isShowMore) Alignment.Center else Alignment.CenterStart
    ) {
        if (isShowMore) {
            // Batch mode has no single stored amount, so an empty calculator shows "0" in the
            // secondary colour as a placeholder.
            Text(
                text = amountShowText.ifEmpty { "0" },
                color = if (amountShowText.isEmpty()) AppColors2.textSecondary else AppColors2.textPrimary,
                style = AppTypography.bodyMedium
            )
        } else {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    mealNumberText, color = AppColors2.textPrimary, style = AppTypography.bodyMedium
                )
                Spacer(modifier = Modifier.weight(1f))
                // Until a digit is typed the calculator text is empty, so the stored amount shows
                // in the secondary colour; once typing starts, the typed text replaces it in the
                // primary colour.
                Text(
                    text = amountShowText.ifEmpty { enterAmount },
                    color = if (amountShowText.isEmpty()) AppColors2.textSecondary else AppColors2.textPrimary,
                    style = AppTypography.bodyMedium
                )
            }
        }
    }
}

@Composable
fun TipsContentEnterTipsView(enterTips: EnterTipsItemModel) {
    Column(
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The centred bill number line appears only when bill_no is neither null nor blank.
        if (!enterTips.item.bill_no.isNullOrBlank()){
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = StringResourceUtils.getString2(R.string.bill_number_bill_no) + " " + enterTips.item.bill_no,
                    style = AppTypography.caption.copy(color = AppColors2.textAccent)
                )
            }
        }

        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_tips_amount),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp)
                )
                // A null amount is shown as a currency value of 0.
                Text(
                    text = MoneyFormatter.formatCurrency(
                        enterTips.item.amount ?: 0L
                    ), style = AppTypography.caption.copy(color = AppColors2.textPrimary)
                )
            }
            Spacer(modifier = Modifier.weight(1f))
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_tips_time),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp)
                )
                // A null checkout_time falls back to 0 millis; the pattern uses hh with an AM/PM
                // marker when the 12-hour clock is in use, and 24-hour HH otherwise.
                Text(
                    text = TimezoneDateManager.formatMillis(
                        enterTips.item.checkout_time ?: 0L,
                        if (TimezoneDateManager.isUse12HourClock())
                            "yyyy-MM-dd hh:mm a"
                        else
                            "yyyy-MM-dd HH:mm"),
                    style = AppTypography.caption.copy(color = AppColors2.textPrimary)
                )
            }
        }
    }
}

/**
 * Staff summary for batch mode: the staff name on the left and, on the right, the count of orders
 * that still lack tips.
 */
@Composable
fun TipsContentStaffView(shiftTipsListViewModel: ShiftTipsListViewModel) {
    // The staff entry is looked up by staffIndex in staffEnterTipsList, so staffIndex has to point
    // at an existing entry whenever batch mode is drawn.
    val staffEnterTipsModel = shiftTipsListViewModel.staffEnterTipsList[shiftTipsListViewModel.staffIndex]
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            Image(
                painter = painterResource(id = com.fensaren.module_home.R.drawable.ic_start_shift_staff_icon),
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )
            // Long names are cut to one line within 100dp and end in an ellipsis, so the count on
            // the right keeps its place.
            Text(
                text = staffEnterTipsModel.staffName,
                style = AppTypography.titleSmall.copy(color = AppColors2.textPrimary),
                modifier = Modifier.widthIn(max = 100.dp),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        Spacer(modifier = Modifier.weight(1f))
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = stringResource(id = R.string.end_not_entered_orders) + ":", style = AppTypography.bodySmall.copy(color = AppColors2.textAccent)
            )
            // An order counts as not entered when is_already_edited is false and item.tips is
            // null; with three orders, one edited, one carrying tips and one with neither, the
            // count shows 1.
            val notEnteredCount = staffEnterTipsModel.enterTipsList.filter { !it.is_already_edited && it.item.tips == null }
            Text(
                text = "${notEnteredCount.size}", style = AppTypography.bodySmall.copy(color = AppColors2.textPrimary)
            )
        }
    }


}

@Composable
fun TipsContentView(
    billViewModel: BillViewModel,
    shiftTipsListViewModel: ShiftTipsListViewModel,
    calculatorViewModel: CalculatorViewModel
) {
    Column(
        modifier = Modifier
            .padding(top = 40.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            // The header reads as batch entry in showMore mode and as tips entry otherwise.
            Text(
                text = stringResource(id = if (shiftTipsListViewModel.showMore) R.string.end_batch_entry else R.string.end_tips_entry),
                style = AppTypography.bodyMedium
            )
        }
        Column(
            modifier = Modifier
                .padding(start = 40.dp, top = 4.dp, end = 40.dp, bottom = 40.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Batch mode shows the staff summary, and single order mode shows the chosen order's
            // bill number, amount and checkout time.
            if (shiftTipsListViewModel.showMore) {
                TipsContentStaffView(shiftTipsListViewModel)
            } else {
                TipsContentEnterTipsView(shiftTipsListViewModel.selectedEnterTipsState)
            }
            Spacer(modifier = Modifier.size(12.dp))
            // The payment options come first, then the amount box that echoes calculatorViewModel,
            // then the keypad below that writes into it.
            TipsPayMethodView(shiftTipsListViewModel)
            Spacer(modifier = Modifier.size(8.dp))
            TipsAmountShowView(shiftTipsListViewModel, calculatorViewModel)

            val currentEnterTipsItem = shiftTipsListViewModel.selectedEnterTipsState
            Spacer(modifier = Modifier.size(24.dp))

            // The stored amount shows as the placeholder of the amount box above (values of zero
            // or less as 0); the calculator starts empty.
            calculatorNumberView(
                billViewModel = billViewModel,
                calculatorViewModel = calculatorViewModel,
            )
        }
    }
}

@Composable
fun TipsInputInShiftDialog(
    billViewModel: BillViewModel,
    calculatorViewModel: CalculatorViewModel
) {
    // viewModel() returns the instance held by the current ViewModelStoreOwner, so state set on it
    // elsewhere under the same owner is what this dialog reads.
    val shiftTipsListViewModel: ShiftTipsListViewModel = viewModel()

    // 监听显示状态变化
    LaunchedEffect(billViewModel.isTipsMode()) {
        // The effect is keyed on the tips mode flag and reruns whenever the flag flips, but only
        // the change to true does any work, so each opening starts from a reset calculator with an
        // amount cap of 1000000, no recommended amounts and no payment selection in progress.
        if (billViewModel.isTipsMode()) {
            // 重置状态
            calculatorViewModel.maxAmount = 1000000
            calculatorViewModel.selectedTab = 2
            calculatorViewModel.inputMode = 0
            calculatorViewModel.recommendedList.clear()
            calculatorViewModel.isSelectingPayment = false

            // 设置默认支付方式
            shiftTipsListViewModel.paymentMethodState.value = "cash"
            
            // 如果已录入小费了，需要回显当前小费录入的支付方式
            val enteredTipsItem = shiftTipsListViewModel.enterTipsItemState.value
            // Cash is the default, and an already entered item overrides it in this order: its own
            // payment_method, else a non-empty item.tips payment method, else the first
            // third-party method not in excludedTipsPaymentMethods; for example, a blank
            // payment_method, no tips and a third-party list [A, B] with A excluded gives B.
            if (enteredTipsItem != null) {
                // 优先使用当前设置的支付方式，如果没有则使用已录入的支付方式
                if (!enteredTipsItem.payment_method.isNullOrBlank()) {
                    shiftTipsListViewModel.paymentMethodState.value = enteredTipsItem.payment_method!!
                } else {
                    // 如果没有保存的支付方式，使用 item.tips 中的支付方式
                    enteredTipsItem.item.tips?.payment_method?.let { tipsPaymentMethod ->
                        if (tipsPaymentMethod.isNotEmpty()) {
                            shiftTipsListViewModel.paymentMethodState.value = tipsPaymentMethod
                        }
                    }

                    // item.tips 中没有支付方式且过滤后的第三方支付列表不为空时，使用其中第一个
                    if (enteredTipsItem.item.tips?.payment_method.isNullOrEmpty()) enteredTipsItem.item.third_party_payment_list?.let { thirdPartyList ->
                        val filteredList = thirdPartyList.filter { !excludedTipsPaymentMethods.contains(it) }
                        // When every third-party method is excluded, the filtered list is empty
                        // and the cash default stays.
                        if (filteredList.isNotEmpty()) {
                            shiftTipsListViewModel.paymentMethodState.value = filteredList.first()
                        }
                    }
                }
            }
        }
    }
    // The dialog exists only while tips mode is on; a back press or a tap outside calls
    // setShowTips(false), and turning usePlatformDefaultWidth off lets the fixed 400dp by 468dp
    // card set its own size.
    if (billViewModel.isTipsMode()) {
        Dialog(
            onDismissRequest = {
                billViewModel.setShowTips(false)
            },
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true,
                usePlatformDefaultWidth = false
            ),
        ) {
            Box(
                modifier = Modifier
                    .width(400.dp)
                    .height(468.dp)
                    .clip(AppShapes.roundedMedium)
                    .background(Color.White)
                    .clickableNoIndication {}, contentAlignment = Alignment.TopEnd
            ) {
                // The card's TopEnd alignment places this close icon 24dp in from its top right
                // corner.
                Image(
                    painter = painterResource(id = R.drawable.ic_bill_dialog_cancel),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(top = 24.dp, end = 24.dp)
                        .clickableNoIndication {
                            // The close icon goes through bindBillViewModel, which clears the
                            // amount listener and hides the tips input.
                            shiftTipsListViewModel.bindBillViewModel(billViewModel)
                        }
                )
                TipsContentView(billViewModel, shiftTipsListViewModel, calculatorViewModel)
            }
        }
    }
}

@Composable
fun TipsPayMethodView(shiftTipsListViewModel: ShiftTipsListViewModel){
    // Third-party options come from enterTipsItemState, filtered by excludedTipsPaymentMethods and
    // de-duplicated so a repeated method gets one button; when there is no item or no list, only
    // the cash option is drawn.
    val thirdPayMent = shiftTipsListViewModel.enterTipsItemState.value?.item?.third_party_payment_list?.filter {
        !excludedTipsPaymentMethods.contains(it)
    }?.distinct()
    val paymentMethodState = shiftTipsListViewModel.paymentMethodState
    Row(
        modifier = Modifier
            .height(32.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // 动态生成第三方支付方式
        thirdPayMent?.forEach {
            // Every option takes weight 1f, so the row splits its width evenly; with two
            // third-party methods plus cash, each option gets a third of the width.
            TipsTypeItemView(
                modifier = Modifier.weight(1f),
                type = getPayChannelLabel(it),
                selected = paymentMethodState.value == it
            ) {
                // 点击后自动切换支付方式，并显示提示
                if (paymentMethodState.value != it) {
                    // The toast appears only when the tapped method differs from the current one;
                    // tapping the already selected option just writes the same value again.
                    val paymentMethodName = getPayChannelLabel(it)
                    ToastUtil.showPlainToast(StringUtils.getString(R.string.tips_switch_payment_method, paymentMethodName))
                }
                paymentMethodState.value = it
            }
        }
        // 现金始终显示
        val cashLabel = stringResource(id = R.string.tips_cash_tips)
        // Cash is always added last and is matched against the literal "cash", the same value the
        // opening effect sets as the default.
        TipsTypeItemView(
            modifier = Modifier.weight(1f),
            type = cashLabel,
            selected = paymentMethodState.value == "cash"
        ) {
            // 点击后自动切换支付方式，并显示提示
            if (paymentMethodState.value != "cash") {
                ToastUtil.showPlainToast(StringUtils.getString(R.string.tips_switch_payment_method, cashLabel))
            }
            paymentMethodState.value = "cash"
        }
    }
}

/**
 * Being selected switches both the border and the label to selectedColor and adds the check icon
 * in the top right corner.
 */
@Composable
fun TipsTypeItemView(
    modifier: Modifier,
    type: String,
    selected: Boolean,
    onClick: (() -> Unit)
){
    // The caller's modifier comes first, so its weight sets the width, and fillMaxSize then takes
    // up the 32dp row height.
    Box(
        modifier = modifier
            .fillMaxSize()
            .border(
                width = 1.dp,
                color = if (selected) AppColors2.selectedColor else AppColors2.unselectedBorder,
                shape = AppShapes.roundedSmall
            )
            .clickableNoIndication {
                onClick.invoke()
            },
        contentAlignment = Alignment.TopStart,
    ) {
        //主要信息
        Text(
            text = type,
            modifier = Modifier
                .align(Alignment.Center)
                .padding(horizontal = 16.dp),
            style = AppTypography.labelLarge.copy(
                color = if (selected) AppColors2.selectedColor else AppColors2.unselectedText
            )
        )
        if (selected) {
            // 选中状态右上角显示图标
            Image(
                painter = painterResource(id = R.drawable.ic_common_text_selected),
                contentDescription = null,
                modifier = Modifier
                    .size(20.dp)
                    .align(Alignment.TopEnd)
            )
        }
    }
}
