package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.checkout.model.CheckoutOrderDetailModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.ext.barTabHasPreAuth
import com.fensaren.data.order.model.detail_v2.ext.barTabIsUsePreAuthNow
import com.fensaren.data.order.model.detail_v2.ext.barTabPreAuthPaying
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.PaymentSelectModel
import com.fensaren.module_checkout.model.canCancelMixPayment
import com.fensaren.module_checkout.model.getCashDiscountTotalString
import com.fensaren.module_checkout.view_model.BillViewModel
import theme.AppColors
import theme.AppPalette
import theme.AppTypography
import ui.common.switchButton
import bill.getRoundDownText
import bill.resetPaymentSelection
import bill.shouldShowCashDiscount
import bill.updatePaymentState
import app.common.util.ToastUtil
import app.format.AppConfig
import app.format.ResourceStrings
import modifiers.onTap
import ext.orFalse
@Composable
fun BillToPayPriceView(){
    val billViewModel:BillViewModel = viewModel()
    val billOrder = billViewModel.currentBill()
    // Local mirror of the bill's mix-payment flag, used as the switch's checked state. It is only
    // written from the two effects below, never directly by the switch handler.
    val mixPayment = remember { mutableStateOf(false) }
    val selectedPaymentIdValue = billViewModel.selectedPaymentId().value
    val orderDetail = billViewModel.checkoutOrderDetail().value as CheckoutOrderDetailModel?
    val payInTotal = orderDetail?.fare?.pay_in_total
    // Re-runs when the selected payment or the total due changes, re-reading the mix flag and
    // recomputing payment state. payInTotal is null while no checkout detail is loaded, which
    // still counts as a key value.
    LaunchedEffect(selectedPaymentIdValue,payInTotal) {
        mixPayment.value = billViewModel.currentBill().isMixPayment.value
        billViewModel.updatePaymentState()
    }
    // Keeps the switch in step when the bill's mix flag is changed elsewhere, such as by the
    // toggle handler or the mix-payment dialog.
    LaunchedEffect(billViewModel.currentBill().isMixPayment.value) {
        mixPayment.value = billViewModel.currentBill().isMixPayment.value
    }
    Row(modifier = Modifier
        .fillMaxWidth(),verticalAlignment = Alignment.Top){
        // Fixed 520dp width. The text rows inside use fillMaxWidth and weight against this width,
        // not the full row.
        Column(modifier = Modifier
            .width(520.dp)
            .heightIn(min = 128.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
            Row(modifier = Modifier
                .fillMaxWidth()
                .height(24.dp),verticalAlignment = Alignment.Top) {

                Row(modifier = Modifier
                    .weight(1f)
                    .height(24.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp,Alignment.Start),
                    verticalAlignment = Alignment.CenterVertically){

                    Text(color = Color.White,text = stringResource(
                        id = R.string.common_payable), modifier = Modifier.padding(end = 4.dp), style = AppTypography.body())

                    // The cash-discount and round-down tags and their tip only appear before the
                    // order is paid.
                    if(!billOrder.isPaid()){

                        val roundDownText = billViewModel.getRoundDownText(billOrder)
                        val showCashDiscountIcon = billViewModel.shouldShowCashDiscount(billOrder)
                        // The "/" separator appears only when both the cash-discount and
                        // round-down tags are shown. The tip icon appears when either one is
                        // shown.
                        val showDivider = roundDownText.isNotEmpty() && showCashDiscountIcon
                        val showTip = showCashDiscountIcon || roundDownText.isNotEmpty()
                        if(showCashDiscountIcon){
                            Image(painter = painterResource(id = R.drawable.ic_bill_cash_discount_tag), contentDescription =null )
                            Text(text = billOrder.getCashDiscountTotalString(), color = AppColors.highlight(),style = AppTypography.bodyBold())
                            if(showDivider){
                                Text(text = "/", color = AppColors.highlight(),style = AppTypography.bodyRegular())
                            }
                        }
                        if(roundDownText.isNotEmpty()){
                            Image(painter = painterResource(id = R.drawable.ic_bill_round_down_tag), contentDescription =null )
                            Text(text = roundDownText, color = AppColors.highlight(),style = AppTypography.bodyBold())
                        }

                        if(showTip){
                            Image(painter = painterResource(id = R.drawable.ic_question_mark_tip), contentDescription =null, modifier = Modifier
                                .size(20.dp)
                                .onTap { billViewModel.setShowPayableTip(true) })
                        }
                    }
                }
                // Mix payment toggle: only for unpaid orders that are not from applet/online ordering
                // and do not currently use a bar tab pre-authorization.
                if(!(billViewModel.getSelectedSplitOrder()?.isPaid()).orFalse()){
                    if(!listOf("applet", "online_ordering").contains(billViewModel.orderDetail?.origin)){
                        if(!(billViewModel.orderDetail?.barTabIsUsePreAuthNow()).orFalse()){
                            Row(verticalAlignment = Alignment.CenterVertically){
                                Text(
                                    text = stringResource(id = R.string.bill_mix_payment),
                                    color = Color.White,
                                    style = AppTypography.body()
                                )
                                Spacer(modifier = Modifier.width(8.dp))
                                Image(painter = painterResource(id = R.drawable.ic_question_mark_tip), contentDescription =null, modifier = Modifier
                                    .size(20.dp)
                                    .onTap { billViewModel.setShowMixPaymentTip(true) })
                            }
                            Spacer(modifier = Modifier.width(12.dp))
                            // Enabled only for orders still in "created" status that are not using
                            // a bar tab pre-authorization now.
                            switchButton(
                                mixPayment,
                                24.dp,
                                50.dp,
                                checkedColor = AppPalette.switchCheckedTrack(),
                                uncheckedColor = AppColors.switchUncheckedTrack(),
                                enabled = billOrder.status == "created"
                                        && !(billViewModel.orderDetailState().value as OrderDetailModel?).barTabIsUsePreAuthNow(),
                                onCheckedChange = { checked ->
                                    if(checked && !billViewModel.currentBill().canCancelMixPayment()){
                                        // Turning mix payment on is refused when the bill reports
                                        // it could not be cancelled afterwards.
                                        ToastUtil.showPlainToast(ResourceStrings.getStringOrId(R.string.bill_mix_payment_can_not_be_cancelled))
                                    } else if((billViewModel.orderDetailState().value as OrderDetailModel?).barTabHasPreAuth()){
                                        // Any pre-authorization on a bar tab blocks mix payment,
                                        // even one not in use right now.
                                        ToastUtil.showPlainToast(ResourceStrings.getStringOrId(R.string.bill_bartab_can_not_mix_pay))
                                    } else {
                                        // Flips the model's flag instead of the switch state; the
                                        // switch catches up through the effect keyed on this flag.
                                        billViewModel.currentBill().isMixPayment.value = !billViewModel.currentBill().isMixPayment.value
                                        billViewModel.refreshBill(AppConfig.get())
                                    }
                                }
                            )
                        }
                    }
                }
            }
            Spacer(modifier = Modifier.height(12.dp))

            // Does nothing once the selected split order is paid or a pre-authorization is in use.
            val onMixPaymentClick: () -> Unit = onMixPaymentClick@{
                if(!(billViewModel.getSelectedSplitOrder()?.isPaid()).orFalse()
                    && !billViewModel.orderDetail.barTabIsUsePreAuthNow()){
                    // Entering mix payment requires cash as the selected method, unless the bar
                    // tab holds a pre-authorization.
                    if(!billViewModel.currentBill().isMixPayment.value){
                        val payment = billViewModel.selectedPayment().value as PaymentSelectModel?
                        if(payment?.enum != "cash"
                            && !(billViewModel.orderDetailState().value as OrderDetailModel?).barTabHasPreAuth()){
                            ToastUtil.showPlainRes(R.string.bill_mix_payment_error_tip1)
                            return@onMixPaymentClick
                        }
                    }
                    // When entering mix payment with cash selected, the cash choice is cleared and
                    // the bill refreshed before the dialog opens, so the dialog does not start
                    // from a single cash payment.
                    if(!billViewModel.currentBill().isMixPayment.value){
                        val payment = billViewModel.selectedPayment().value as PaymentSelectModel?
                        if(payment?.enum == "cash"){
                            billViewModel.setCashPaymentSelected(false)
                            billViewModel.resetPaymentSelection()
                            billViewModel.refreshBill(AppConfig.get())
                        }
                    }
                    billViewModel.setShowMixPaymentDialog(true)
                }
            }
            // Null is passed instead of a handler while a bar tab pre-authorization payment is in
            // progress.
            val onSplitBillClick: (() -> Unit)? = if(billViewModel.orderDetail.barTabPreAuthPaying()) null else ({
                billViewModel.setShowSplitBill(true)
                billViewModel.loadSplitBill()
            })
            BillPayActionsView(billViewModel, billOrder, onMixPaymentClick, onSplitBillClick)

            Row(
                modifier = Modifier
                .fillMaxWidth(),verticalAlignment = Alignment.CenterVertically){
                // At most two lines, so a long payable hint is cut with an ellipsis instead of
                // growing the column.
                Text(
                    modifier = Modifier.padding(vertical = 6.dp),
                    color = AppColors.secondaryText(),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = AppTypography.body(),
                    text = billViewModel.getPayableHint()
                )
            }
        }
    }
}
