/*
 * Shows a dialog where the user enters the amount received for the current bill, sees the change
 * due, and confirms the checkout. Keypad output from AmountInputViewModel arrives through a
 * listener that is bound once when the dialog enters composition. In mode 1 that output becomes
 * the received amount, and the change and surcharge fee are recalculated from it; in any other
 * mode it becomes the adjust (tips) amount. The remembered states feed BillPayableView and
 * BillChangeView. The confirm callback checks the received amount, adds the fee and adjust amount
 * to it, closes the dialog and passes a CheckoutConfirmModel to BillViewModel.confirmCheckout.
 */
package checkout.dialog

import amountinput.AmountInputView
import amountinput.AmountRatiosInputView
import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_checkout.model.getToPayPrice
import com.fensaren.module_checkout.model.getTipsAmount
import app.common.util.PriceFormatter
import app.common.util.ToastUtil
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.CheckoutConfirmModel
import com.fensaren.module_checkout.model.getPaymentName
import com.fensaren.module_checkout.view_model.AmountInputViewModel
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_common.calculator.model.deepCopy
import com.fensaren.module_common.ui.view.NewButtonArrangement
import app.ext.clickableNoIndication
import theme.AmountTextColor
import theme.AmountTextStyle
import theme.SelectedBorderColor
import theme.SelectedBorderShape
import theme.SmallTextStyle
import theme.SubTextColor
import theme.TitleTextStyle
import ui.common.NewCommonDialog
import kotlin.math.abs
import kotlin.math.min

/**
 * 调整结账金额弹窗
 */
@SuppressLint("DefaultLocale")
@Composable
fun AdjustCheckOutAmountDialog() {
    val billVM = viewModel<BillViewModel>()
    // Returning before any remember call means the remembered states are dropped while the dialog
    // is hidden. They are rebuilt from the bill, and the listener effect runs again, each time the
    // dialog reopens.
    if (!billVM.isShowAdjustAmountDialog()) return
    val amountInputVM =  viewModel<AmountInputViewModel>()
    val supportedCurrencies = PriceFormatter.supportedCurrencies.toList()
    // title is the bill total. It is passed to AmountRatiosInputView and is the denominator when
    // the adjust amount is turned into a percentage on confirm.
    val title =  billVM.getBillTotalAmount()
    // The still-unpaid amount for the card or non-card price, chosen by isCardPriceSelected. It
    // seeds the keypad and the received amount, and it is the base of every change calculation.
    val payable = billVM.currentBill().getToPayPrice(billVM.isCardPriceSelected(), !billVM.isCardPriceSelected(), isCheckOut = true)
    val payTitle = stringResource(R.string.common_unpaid)+"  ${PriceFormatter.formatWithCurrency(payable)}"
    // Starting adjust amount, taken from the bill's tips for the same price choice.
    val adjustAmount = billVM.currentBill().getTipsAmount(billVM.isCardPriceSelected()).value
    // 当前收款模式  1：正常收款  2：切换金额（还款模式）
    val modeState = remember { mutableStateOf(1) }
    // 实收+手续费  calc
    val estBalanceState =
        remember {
            // Holds the received amount. It starts as payable, so its text and keypad value agree
            // before any input.
            mutableStateOf(
                CalculatorOutputModel(calculatorValue = mutableStateOf(payable.toString())).apply {
                    formatShowText(payable)
                }
            )
        }
    // Surcharge fee on the received amount. It stays 0 when the selected payment has an empty or
    // missing sub_charge, because the listener only recalculates it for a non-empty sub_charge.
    val feeState = remember { mutableStateOf(0L) }
    // Falls back to a fixed label when no payment is selected or it has no sub_charge_name.
    val subChargeName = billVM.selectedPaymentState().value?.sub_charge_name ?: "Credit card fee"
    val subCharge = billVM.selectedPaymentState().value?.sub_charge ?: ""
    //切换金额（还款模式）   adjust
    val adjustState =
        remember {
            // Holds the adjust amount, seeded from the bill's tips so an existing value shows up
            // when the dialog opens.
            mutableStateOf(
                CalculatorOutputModel(calculatorValue = mutableStateOf(adjustAmount.toString())).apply {
                    formatShowText(adjustAmount)
                }
            )
        }
    // 差额  change
    val changeState = remember { mutableStateOf(payable - estBalanceState.value.getAmount()) }

    // Unit key: the listener is bound and the keypad is seeded once per dialog opening, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        amountInputVM.bindListener { output ->
            // 输出结果为实际金额
            if (modeState.value == 1) {//输入模式 正常收款
                // A new object is assigned to the state instead of mutating the old one, so
                // readers of estBalanceState.value see the update.
                estBalanceState.value = output.deepCopy()
                // payable 100 and received 120 give -20, which is change owed. Received 80 gives
                // 20, which is still unpaid.
                changeState.value = payable - estBalanceState.value.getAmount()
                if (subCharge.isNotEmpty()) {
                    // The fee follows every keypad update of the received amount, so the fee shown
                    // always matches the current input.
                    feeState.value = billVM.calcSubChargeFee(subCharge, estBalanceState.value.getAmount())
                }
            } else {//切换金额（还款模式）
                adjustState.value = output.deepCopy()
            }
        }
        // The listener is bound before the keypad is seeded with payable, so if seeding emits
        // output, that output lands in the received amount. null is then passed to
        // setMaxValueOrUnset.
        amountInputVM.applyCalculatorValue(payable)
        amountInputVM.setMaxValueOrUnset(null)
    }
    NewCommonDialog(
        visible = billVM.isShowAdjustAmountDialog(),
        title = payTitle,
        onCancel = {
            billVM.setShowAdjustAmountDialog(false)
        },
        buttonArrangement = NewButtonArrangement.None,
        properties = DialogProperties(
            dismissOnClickOutside = false
        ),
        isShowCloseIcon = true,
        onDismissRequest = {
            billVM.setShowAdjustAmountDialog(false)
        },
    ) {

        Row(
            horizontalArrangement = Arrangement.spacedBy(20.dp), verticalAlignment = Alignment.Top,
            modifier = Modifier.fillMaxWidth()
        ) {
            BillPayableView(
                modeState.value == 1,
                estBalanceState.value.showText.value.ifEmpty { "0" },
                feeState.value,
                subChargeName
            ) {
                // Tapping the received box switches back to mode 1 and reloads the keypad with the
                // current received amount, so editing continues from it rather than from payable.
                modeState.value = 1
                amountInputVM.applyCalculatorValue(estBalanceState.value.getAmount())   // 输入后
            }

            // changeState is payable minus received. BillChangeView clamps it so that only an
            // overpayment shows.
            BillChangeView(changeState.value)
        }
        Spacer(modifier = Modifier.size(20.dp))
        //金额快捷键
        if (supportedCurrencies.isNotEmpty() && modeState.value == 2) {
            AmountRatiosInputView(
                title,
                supportedCurrencies,
                amountInputVM
            )
        }
        AmountInputView(
            amountInputViewModel = amountInputVM,
        ) { _ ->
            // 确定
            val finalEstBalance = estBalanceState.value.getAmount()
            // A zero or negative received amount shows a toast and returns. The dialog stays open
            // and nothing is confirmed.
            if (finalEstBalance <= 0) {
                ToastUtil.showIconToast(
                    R.string.bill_pay_amount_can_not_be_zero,
                    R.drawable.ic_common_failure
                )
                return@AmountInputView
            }
            val finalReturnAmount = adjustState.value.getAmount()
            //还款比例 保留两位小数
            var finalReturnRatio = ""
            // Example: an adjust amount of 150 on a total of 1000 gives 100*150/1000 = 15.0,
            // formatted as "15.00". With no adjust amount the ratio stays "".
            if (finalReturnAmount > 0) {
                //计算还款金额所占比例
                finalReturnRatio = String.format(
                    "%.2f",
                    (100 * finalReturnAmount).toFloat() / title
                )
            }

            // 更新最新的收款金额
            if (feeState.value > 0 || finalReturnAmount > 0) {
                // Example: received 1000, fee 30 and adjust 150 store "1180". This is the same
                // object passed below as calculatorOutputModel, so the checkout carries the sum.
                // With no fee and no adjust amount it keeps the entered value.
                estBalanceState.value.calculatorValue.value = (finalEstBalance + feeState.value + finalReturnAmount).toString()
            }
            // The dialog is hidden before confirmCheckout is called, using values already read
            // into locals.
            billVM.setShowAdjustAmountDialog(false)
            val checkoutVO = CheckoutConfirmModel(
                calculatorOutputModel = estBalanceState.value,
                paymentName = billVM.selectedPaymentState().value?.getPaymentName() ?: "",
                tips = finalReturnAmount,
                tipsRatio = finalReturnRatio,
                commissionFee = feeState.value,
                commissionFeeName = subChargeName,
                changeOrUnpaid = changeState.value,
            )
            // changeOrUnpaid is the last value the listener computed, from the received amount
            // before the fee and adjust amount were added.
            billVM.confirmCheckout(checkoutVO)
        }
    }
}

/**
 * 找零框
 */
@Composable
private fun BillChangeView(balance: Long) {
    // balance is payable minus received. The box shows only money owed back to the payer.
    Column(
        modifier = Modifier.width(160.dp)
            .height(92.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 第一行文字
        Row(
            modifier = Modifier.fillMaxWidth()
                .height(20.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = stringResource(R.string.bill_change),
                color = Color.White,
                style = TitleTextStyle
            )
        }

        Spacer(
            modifier = Modifier.height(12.dp)
        )
        // 第二行金额查询框
        Row(
            modifier = Modifier.fillMaxWidth()
                .height(60.dp)
                .background(
                    color = Color.White,
                    shape = RoundedCornerShape(8.dp)
                )
                .padding(horizontal = 20.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A balance of -20 shows 20. A balance of 20 (underpaid) clamps to 0 and shows 0.
            val showChange = min(balance, 0L)
            Text(
                text = PriceFormatter.formatAmount(abs(showChange)),
                style = AmountTextStyle,
                color = AmountTextColor,
            )
        }
    }
}


/**
 * 已付框
 * 选中时加框
 * 收来的金额实时显示
 */
@Composable
private fun BillPayableView(
    selected: Boolean,
    payable: String,
    fee: Long = 0L,
    subChargeName: String = "",
    onClick: () -> Unit,
) {
    // The amount box draws a border when selected, and the whole box is the tap target for
    // onClick. payable is already-formatted text, shown as given.
    Column(
        modifier = Modifier.width(260.dp)
            .height(92.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 第一行文字
        Row(
            modifier = Modifier.fillMaxWidth()
                .height(20.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = stringResource(R.string.common_payable),
                color = Color.White,
                style = TitleTextStyle
            )

        }

        Spacer(
            modifier = Modifier.height(12.dp)
        )
        // 第二行金额查询框
        Row(
            modifier = Modifier.fillMaxWidth()
                .height(60.dp)
                .background(
                    color = Color.White,
                    shape = RoundedCornerShape(8.dp)
                ).then(
                    if (selected)
                        Modifier.border(
                            width = 4.dp,
                            color = SelectedBorderColor,
                            shape = SelectedBorderShape
                        )
                    else Modifier
                )
                .clickableNoIndication { onClick() }
                .padding(horizontal = 20.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight lets the amount take the width left over, pushing the fee column to the right
            // edge.
            Text(
                modifier = Modifier.weight(1f),
                text = payable, color = AmountTextColor, style = AmountTextStyle
            )
            // The fee label and amount appear only for a positive fee. With no surcharge the
            // amount text fills the box.
            if (fee > 0) {
                Column(
                    modifier = Modifier.widthIn(max = 100.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.End,
                ) {
                    // The label is capped to one line with an ellipsis so a long surcharge name
                    // cannot widen the 100dp column.
                    Text(
                        modifier = Modifier.weight(1f),
                        text = "$subChargeName:",
                        color = SubTextColor,
                        style = SmallTextStyle,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    Text(
                        modifier = Modifier.weight(1f),
                        text = "+${PriceFormatter.formatAmount(fee)}",
                        style = SmallTextStyle,
                        color = AmountTextColor, overflow = TextOverflow.Ellipsis, maxLines = 1
                    )
                }
            }
        }
    }
}
