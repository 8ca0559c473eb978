/*
 * Builds the Compose UI for one bill's checkout: a title with the bill total and arrows to switch
 * bills, the amount still to pay, a payment method list or calculator, and a checkout button. It
 * also builds a grid of fee and discount actions and a split-bill button. Every composable gets
 * BillViewModel through viewModel(), so composables under the same ViewModelStoreOwner read and
 * write one shared instance. Its selectedBillIndex, operationPage, billOrders and selected payment
 * drive what is drawn. A tap changes that state through view-model calls, and recomposition
 * redraws the affected parts.
 */
package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.BillOperationPage
import com.fensaren.module_checkout.model.CheckoutConfirmModel
import com.fensaren.module_checkout.model.getPaymentName
import com.fensaren.module_checkout.view_model.BillViewModel
import app.calculator.keyboard.CalculatorInputController
import app.format.AppConfig
import app.ext.clickableNoIndication
import theme.backButtonColor
import theme.baseTextStyle
import theme.buttonShape
import theme.primaryButtonColor
import theme.primaryButtonDisabledColor
import theme.smallTextStyle
import app.common.util.PriceFormatter
import app.tabs.CommonButton
import theme.AppColors2
import androidx.compose.ui.text.style.TextOverflow
import com.fensaren.module_checkout.model.getDualPriceEnable
import theme.AppColors
import theme.AppTypography
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.fensaren.data.order.model.detail_v2.ext.barTabPreAuthPaying
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import flowlayout.FlowLayout
import app.common.util.ToastUtil
import app.billinfo.calculatorViewV3

@Composable
fun BillCheckOutAreaView() {
    // viewModel() returns the instance kept by the nearest ViewModelStoreOwner, so this is the
    // same BillViewModel that the title, price and fee views below read.
    val viewModel: BillViewModel = viewModel()
    Box(modifier = Modifier.fillMaxSize()) {
        // Back button to the bill page, shown when there is more than one bill
        if (viewModel.billOrders.size > 1) {
            Row(
                modifier = Modifier
                    .widthIn(min = 100.dp)
                    .height(40.dp)
                    .background(backButtonColor(), RoundedCornerShape(8.dp))
                    .clickableNoIndication {
                        // Switching operationPage to bill also disables every action in
                        // BillFeeOperationsView, whose enabled state turns false on that page.
                        viewModel.operationPage = BillOperationPage.bill
                    }
                    .align(Alignment.TopEnd),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_back_small),
                        contentDescription = null,
                        modifier = Modifier.size(20.dp)
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = stringResource(R.string.bill_back),
                        color = Color.White,
                        style = smallTextStyle()
                    )
                }
            }
        }

        // The 140dp side padding narrows the title, price, list and button into one centred
        // column.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 140.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            BillCheckoutAreaTitleView()

            // A null split order, or one already paid, skips the payment UI and falls to the else
            // branch below.
            val splitOrderPayableListItemModel = viewModel.getSplitOrder()
            if (splitOrderPayableListItemModel != null && !splitOrderPayableListItemModel.isPaid) {
                Spacer(modifier = Modifier.height(24.dp))
                BillToPayPriceView()

                // weight(1f) gives the method list all leftover height, which keeps the checkout
                // button pinned to the bottom of the column. Tapping the payment's amount puts the
                // payment calculator in its place, whose keys type the selected payment's amount.
                if (viewModel.isCalculatorVisible()) {
                    // The calculator's view model comes from the same owner, so calculatorViewV3
                    // and the checkout amount below work on shared calculator state.
                    val calculatorViewModel: CalculatorViewModel = viewModel()
                    // The key Unit runs this once each time the calculator branch enters
                    // composition; hiding and reopening the calculator runs it again.
                    LaunchedEffect(Unit) { calculatorViewModel.isSelectingPayment = true }
                    Box(modifier = Modifier.weight(1f)) { calculatorViewV3(viewModel, calculatorViewModel) }
                } else {
                    BillPaymentMethodListView(modifier = Modifier.weight(1f))
                }

                Spacer(modifier = Modifier.height(24.dp))

                // Stays 0 when no calculator value exists, so the button then shows the formatted
                // zero amount; otherwise e.g. a computed value of 1500 plus diffMoney 50 gives
                // 1550 before formatting.
                var toncalculation = 0L
                val calculatorResult =
                    viewModel.selectedPaymentState().value?.calculatorOutputModel?.value
                // isNullOrEmpty is true for a null output, a null calculatorValue or an empty
                // string, so reaching the next line means calculatorResult is non-null and the !!
                // cannot throw.
                if (!calculatorResult?.calculatorValue?.value.isNullOrEmpty()) {
                    toncalculation += CalculatorInputController.computeValueId(calculatorResult!!) + calculatorResult.diffMoney
                }

                val amount = PriceFormatter.formatWithCurrency(toncalculation)
                CommonButton(
                    backgroundColor = primaryButtonColor(),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(60.dp)
                        .clip(buttonShape()),
                    textModifier = Modifier.padding(horizontal = 12.dp),
                    text = stringResource(R.string.bill_checkout) + ":  " + amount,
                    textStyle = baseTextStyle().copy(color = Color.White),
                    padding = PaddingValues(horizontal = 8.dp)
                ) {
                    // submitBill runs on every tap before the confirm check, whether or not the
                    // confirm step opens afterwards.
                    viewModel.submitBill(AppConfig.getRegionCode())
                    // The selected payment's output is read again here, after submitBill, instead
                    // of reusing calculatorResult from composition.
                    val calculatorOutput =
                        viewModel.selectedPaymentState().value?.calculatorOutputModel?.value
                    // The confirm step opens only when a calculator output exists and the checkout
                    // confirmation is on. Otherwise the tap only submits (which pays when it is off).
                    if (calculatorOutput != null && viewModel.isCheckoutConfirmationEnabled().value) {
                        // The payment name falls back to an empty string when no payment is
                        // selected. The fee name falls back to "Credit card fee" when
                        // sub_charge_name is null or empty.
                        viewModel.openConfirm(
                            CheckoutConfirmModel(
                                calculatorOutputModel = calculatorOutput,
                                paymentName = viewModel.selectedPaymentState().value?.getPaymentName()
                                    .orEmpty(),
                                commissionFee = viewModel.currentBill().commissionFeeModel.value.amount,
                                commissionFeeName = viewModel.selectedPaymentState().value?.sub_charge_name.orEmpty()
                                    .ifEmpty { "Credit card fee" }
                            )
                        )
                    }
                }
            } else {
                Spacer(modifier = Modifier.height(40.dp))
                // The paid page appears only for an existing split order that is paid; with no
                // split order, only the spacer is shown.
                if (viewModel.getSplitOrder() != null) {
                    BillPaidPageView()
                }
            }
        }
    }
}

// Title bar of the bill checkout area: the checkout title price in the middle, with
// arrows on either side that switch to the previous or next bill.
@Composable
fun BillCheckoutAreaTitleView() {
    val billVm: BillViewModel = viewModel()
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        // The left arrow exists only from the second bill on, so its tap always starts from an
        // index of at least 1.
        if (billVm.selectedBillIndex.value > 0) {
            Box(
                modifier = Modifier
                    .width(64.dp)
                    .height(40.dp)
                    .align(Alignment.CenterStart)
                    .background(AppColors2.buttonBackground(), RoundedCornerShape(8.dp))
                    .clickableNoIndication {
                        if (billVm.billOrders.size > 0) {
                            // The size check prevents a modulo by zero. Because the arrow needs an
                            // index above 0, the result is just the previous index, e.g. index 2
                            // with 3 bills gives 1.
                            val billIndex =
                                (billVm.selectedBillIndex.value - 1) % billVm.billOrders.size
                            // selectBill runs before refreshBill, so the refresh is requested only
                            // after the new index is set.
                            billVm.selectBill(billIndex)
                            billVm.refreshBill(
                                AppConfig.getRegionCode()
                            )
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_left_arrow),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                )
            }
        }
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            BillCheckoutTitlePriceView()
        }
        // The right arrow is hidden on the last bill, so the wrap to 0 that the modulo allows is
        // never reached from this button.
        if (billVm.selectedBillIndex.value < billVm.billOrders.size - 1) {
            Box(
                modifier = Modifier
                    .width(64.dp)
                    .height(40.dp)
                    .align(Alignment.CenterEnd)
                    .background(AppColors2.buttonBackground(), RoundedCornerShape(8.dp))
                    .clickableNoIndication {
                        if (billVm.billOrders.size > 0) {
                            val billIndex =
                                (billVm.selectedBillIndex.value + 1) % billVm.billOrders.size
                            billVm.selectBill(billIndex)
                            billVm.refreshBill(
                                AppConfig.getRegionCode()
                            )
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_right_arrow),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                )
            }
        }
    }
}

/**
 * 支付流程-账单相关页面UI
 * @Description 3.0 适配
 */
@Composable
fun BillCheckoutTitlePriceView() {
    // Same shared BillViewModel as above, fetched by the fully qualified viewModel() call.
    val billViewModel: BillViewModel = androidx.lifecycle.viewmodel.compose.viewModel()
    val currentIndex = billViewModel.selectedBillIndex.value
    // getOrNull returns null for an index outside the payable list, and then nothing is drawn.
    val payableList = billViewModel.splitOrderPayableList().getOrNull(currentIndex)

    if (payableList != null) {
        // With dual pricing, the cash and card totals are shown side by side.
        // isCardPriceApplicable picks which pair is highlighted and which is muted.
        if (billViewModel.orderModel().getDualPriceEnable()) {
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // not card total
                Column(
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // When the card price applies, the cash label and amount are muted and the
                    // card pair is highlighted; otherwise the colours are swapped.
                    Text(
                        text = stringResource(R.string.cash_total),
                        style = AppTypography.cashLabelStyle().copy(
                            color = if (billViewModel.isCardPriceApplicable()) AppColors.mutedColor()
                            else AppColors.highlightColor()
                        )
                    )
                    Text(
                        text = PriceFormatter.formatWithCurrency(payableList.amount),
                        style = AppTypography.priceStyle().copy(
                            color = if (billViewModel.isCardPriceApplicable()) AppColors.mutedColor()
                            else AppColors.highlightColor()
                        )
                    )
                }
                Text(
                    text = "/",
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTypography.dividerStyle().copy(color = AppColors.mutedColor())
                )
                // card total
                Column(
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = stringResource(R.string.card_total),
                        style = AppTypography.cardLabelStyle().copy(
                            color = if (billViewModel.isCardPriceApplicable()) AppColors.highlightColor()
                            else AppColors.mutedColor()
                        )
                    )
                    Text(
                        text = PriceFormatter.formatWithCurrency(payableList.amountCard),
                        style = AppTypography.cardPriceStyle().copy(
                            color = if (billViewModel.isCardPriceApplicable()) AppColors.highlightColor()
                            else AppColors.mutedColor()
                        )
                    )
                }
            }
        } else {
            // Without dual pricing, the single line of text comes entirely from buildTotalLabel.
            Text(
                text = billViewModel.buildTotalLabel(),
                color = Color.White,
                style = AppTypography.priceStyle()
            )
        }
    }
}

@Composable
fun BillFeeOperationsView(){
    val billViewModel:BillViewModel = viewModel()
    val calculatorViewModel:CalculatorViewModel = viewModel()
    // Starts as true, so all actions are drawn enabled on the first frame until the LaunchedEffect
    // below sets the computed value.
    val enable = remember { mutableStateOf(true) }
    // true when the order does not come from the applet or online ordering
    val isOff=!billViewModel.orderDetail.let{
        // When orderDetail is null, origin is null and the contains check is false, so isOff is
        // true.
        val trendingOrder = it?.origin

        // contains(null) is false, so a missing origin counts as neither applet nor online
        // ordering.
        listOf("applet", "online_ordering").contains(trendingOrder)
    }

    // This enables only the rounding button. It is true for a bill that is unpaid, not in bar-tab
    // pre-auth payment and not on the bill page, even when enable is false.
    val barTabEnabled=
        !billViewModel.orderDetail.barTabPreAuthPaying() &&
                !billViewModel.currentBill().isPaid &&
                billViewModel.operationPage != BillOperationPage.bill

    // The effect reruns whenever one of these keys changes and recomputes enable from the current
    // bill.
    LaunchedEffect(
        billViewModel.operationPage,
        billViewModel.payAmount.value,
        billViewModel.billOrders.size,
        billViewModel.selectedPayment.value,
        billViewModel.selectedBillIndex.value
    ){
        //状态 = false:按钮不可点
        enable.value= when(billViewModel.operationPage){
            // On the bill page, enable is false and barTabEnabled is false too, so every action,
            // rounding included, is disabled.
            BillOperationPage.bill -> false
            //其他情况: 直接取值
            else->{
                val currentOrder = billViewModel.currentBill()
                // Any status other than "created" disables the buttons.
                currentOrder.status=="created" &&
                        !billViewModel.orderDetail.barTabPreAuthPaying() &&
                        isOff
            }
        }

    }


    // The column is fixed at 422dp, and FlowLayout wraps the buttons onto new rows with 12dp gaps.
    Column(
        Modifier.width(422.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        FlowLayout(
            modifier = Modifier
                .fillMaxWidth(),
            verticalSpacing = 12.dp,
            horizontalSpacing = 12.dp
        ) {
            // Each button gets the shared enable flag, an errTipFunc built from the bill view
            // model and an onClick action built from the view models it needs.
            BillOptionalActionButton(
                text = stringResource(R.string.bill_discount),
                iconRes = R.drawable.ic_bill_discount,
                enabled = enable.value,
                errTipFunc = BarTabWarningAction(billViewModel),
                onClick = ApplyDiscountAction(billViewModel,calculatorViewModel)
            )

            BillOptionalActionButton(
                text = stringResource(R.string.bill_special_discount),
                iconRes = R.drawable.ic_bill_special_discount,
                enabled = enable.value,
                errTipFunc = BarTabBlockAction(billViewModel),
                onClick = ShowSpecialDiscountDialogAction(billViewModel)
            )


            // Rounding is on when either enable or barTabEnabled holds, but never for a mix
            // payment. For example, an online order that is unpaid and not pre-authorising has
            // enable false but barTabEnabled true, so rounding stays on.
            BillOptionalActionButton(
                text=stringResource(R.string.new_fee_rounding),
                iconRes=R.drawable.ic_bill_round_down,
                enabled=(enable.value||barTabEnabled) && !billViewModel.currentBill().isMixPayment.value,
                errTipFunc = RoundingBarTabBlockAction(billViewModel),
                onClick = SubmitOrDialogAction(billViewModel)
            )

            BillOptionalActionButton(
                text = stringResource(R.string.bill_temporary_charge),
                iconRes = R.drawable.ic_bill_temporary_charges,
                enabled = enable.value,
                errTipFunc = TemporaryChargeBarTabBlockAction(billViewModel),
                onClick = ShowTemporaryChargeAction(billViewModel)
            )

            // 使用 Store/Voucher 按钮
            if(!billViewModel.voucherEnabled().value){
                // The voucher button is composed only while voucherEnabled() holds false, and then
                // it uses the same shared enable flag.
                BillOptionalActionButton(
                    text = stringResource(R.string.bill_voucher),
                    iconRes = R.drawable.ic_bill_voucher,
                    enabled = enable.value,
                    errTipFunc = VoucherBarTabBlockAction(billViewModel),
                    onClick = ShowCouponDialogAction(billViewModel)
                )
            }
        }
    }
}

/**
 * Single split-bill action: a tap opens the split result (a split bill) or starts a split; while
 * the bill can't be split, a tap only says why.
 */
@Composable
fun SplitBillButtonView() {
    // The enabled state, the toast text and the split status all come from the shared
    // BillViewModel.
    val billViewModel: BillViewModel = viewModel()
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // The button is 308dp wide with its content centred. Whether it can be used comes only
        // from isSplitBillEnabled.
        BillOptionalActionButton(
            text = stringResource(R.string.bill_split_order),
            iconRes = R.drawable.ic_split_order,
            width = 308.dp,
            enabled = billViewModel.isSplitBillEnabled(),
            backgroundColor = AppColors.actionColor(),
            contentAlignment = Alignment.Center,
            errTipFunc = { ToastUtil.showTextToast(billViewModel.splitBillToastText()) },
            onClick = {
                // An already split bill shows its result; otherwise a new split is started
                if (billViewModel.isBillSplit()) {
                    // An already split bill opens the dialog without touching split mode.
                    billViewModel.setSplitBillDialogVisible(true)
                } else {
                    // Split mode is turned on before the dialog is made visible, so the dialog
                    // opens with the mode already set.
                    billViewModel.setSplitBillMode(true)
                    billViewModel.setSplitBillDialogVisible(true)
                }
            }
        )
    }
}
