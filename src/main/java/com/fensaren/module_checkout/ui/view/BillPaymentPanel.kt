/*
 * Lays out the checkout panel for a bill in Jetpack Compose, reading and writing state held in a
 * BillViewModel that every composable here gets with viewModel(), so they share one instance under
 * the same owner. BillOperationView3_0 is the outer frame: it shows the bill list or the checkout
 * page according to operationPage, and while the split order is unpaid it adds a bottom bar with
 * fee, split and cash drawer actions. BillToPayPriceView shows the payable amount with its
 * discount and round-down tags and a mix payment switch. It builds the mix and split handlers and
 * passes them to BillPayActionsView, which places BillToPayPricePaymentValueView (amount,
 * commission and tips) beside BillOptionalActionButton entries. Most taps only set view-model
 * flags for dialogs, tips or the calculator; toggling mix payment flips the bill's isMixPayment
 * and then calls refreshBill with the region code.
 */
package com.fensaren.module_checkout.ui.view

import android.app.Activity
import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.BillOperationPage
import com.fensaren.module_checkout.view_model.BillViewModel
import theme.AppColors
import ui.common.DashedVerticalLine
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.Text
import com.fensaren.data.order.model.detail_v2.ext.barTabIsUsePreAuthNow
import com.fensaren.module_checkout.online_pay.view_model.PayRecordViewModel
import theme.AppColors2
import theme.AppTypography
import util.isTrue
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.fensaren.module_checkout.model.BillOrderModel
import com.fensaren.module_checkout.model.getTipsAmount
import app.ext.clickableNoIndication
import app.common.util.PriceFormatter
import theme.bodyTextStyle
import theme.primaryTextColor
import theme.secondaryTextColor
import theme.titleTextStyle
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import com.fensaren.data.order.model.detail_v2.ext.barTabHasPreAuth
import com.fensaren.data.order.model.detail_v2.ext.barTabPreAuthPaying
import com.fensaren.module_checkout.model.canCancelMixPayment
import com.fensaren.module_checkout.model.getCashDiscountTotalString
import theme.AppPalette
import ui.common.switchButton
import app.common.util.ToastUtil
import app.format.AppConfig
import app.format.ResourceStrings
import ext.orFalse
import androidx.annotation.DrawableRes
import androidx.compose.ui.unit.Dp

/**
 * Fixed 840 dp wide, full height. The weighted page area takes whatever height the optional 148 dp
 * bottom bar leaves.
 */
@Composable
fun BillOperationView3_0() {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so operationPage
    // and billOrders are the same state the pages below read.
    val viewModel: BillViewModel = viewModel()
    // The panel must be composed inside an Activity context: the cast throws otherwise. The
    // activity is only needed to open the cash drawer.
    val activity = LocalContext.current as Activity

    Box(
        modifier = Modifier
            .width(840.dp)
            .fillMaxHeight()
            .padding(20.dp)
    ) {
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .background(AppColors.panelBackground())
                    .padding(20.dp)
            ) {
                // With no bill orders the area stays empty and operationPage is left untouched, so
                // the choice below waits until bills arrive.
                if (viewModel.billOrders.isNotEmpty()) {
                    // Any page value other than the three handled here draws nothing in this area.
                    when (viewModel.operationPage) {
                        // No page chosen yet: several bills open the list, a single one goes to checkout
                        BillOperationPage.none -> {
                            // Set once this composition is applied: a write while composing would
                            // not compose the page chosen.
                            SideEffect {
                                if (viewModel.billOrders.size > 1) {
                                    viewModel.operationPage = BillOperationPage.bill
                                } else {
                                    viewModel.operationPage = BillOperationPage.checkout
                                }
                            }
                        }

                        BillOperationPage.checkout -> {
                            BillCheckOutAreaView()
                        }

                        BillOperationPage.bill -> {
                            BillListView()
                        }

                        else -> {}
                    }
                }
            }

            // The bar appears only when a split order exists and is unpaid. A null split order
            // hides it the same way a paid one does.
            viewModel.getSplitOrder()?.let { splitOrderInfo ->
                if (!splitOrderInfo.isPaid) {
                    // The 148 dp height less the Row's 20 dp padding top and bottom leaves 108 dp
                    // for content, which the 105 dp dashed line fits.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(148.dp)
                            .background(color = AppColors.bottomBarBackground())
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(20.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            BillFeeOperationsView()
                            Spacer(
                                modifier = Modifier
                                    .width(10.dp)
                            )
                            DashedVerticalLine(
                                Modifier,
                                color = AppColors.dividerColor(),
                                dashLength = 6.dp,
                                gap = 3.dp,
                                strokeWidth = 1.dp,
                                height = 105.dp
                            )
                            Spacer(
                                modifier = Modifier
                                    .width(20.dp)
                            )
                            // The 308 dp width matches the cash drawer button below. SpaceEvenly
                            // spreads the split button, the 12 dp gap and that 48 dp button over
                            // the 108 dp available.
                            Column(
                                modifier = Modifier.width(308.dp),
                                verticalArrangement = Arrangement.SpaceEvenly,
                                horizontalAlignment = Alignment.Start
                            ) {
                                SplitBillButtonView()
                                Spacer(modifier = Modifier.height(12.dp))
                                // enabled is left at its default of true, so the dimmed overlay is
                                // never drawn and the empty errTipFunc is never called. Taps go
                                // straight to openCashDrawer.
                                BillOptionalActionButton(
                                    Modifier.zIndex(2f),
                                    text = stringResource(R.string.open_cash_drawer),
                                    iconRes = R.drawable.ic_bill_cash_box,
                                    width = 308.dp,
                                    backgroundColor = AppColors.panelBackground(),
                                    contentAlignment = Alignment.Center,
                                    errTipFunc = {},
                                    onClick = {
                                        viewModel.openCashDrawer(activity = activity)
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

// Builds the payment method list: a grid of pay records or a pre-auth item,
// plus a QR pay-method grid and its title.
@Composable
fun BillPaymentMethodListView(modifier: Modifier = Modifier) {
    // Both view models come from the same owner as in the other composables, so the selection they
    // hold is shared with the price view.
    val viewModel = viewModel<BillViewModel>()
    val payRecordViewModel = viewModel<PayRecordViewModel>()
    
    // When the view model reports no payment, the payment grid is skipped but the QR section below
    // is still evaluated on its own flag.
    val is_none_payment = viewModel.isNonePayment().value
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        if (!is_none_payment) {
            
            // Three fixed columns; scrolling turns on only past three models, that is, once a
            // second row exists. For example, 3 models fill one row and cannot scroll, while 4
            // can.
            if (viewModel.paymentModels.isNotEmpty()) {
                // The options share the height with the QR section below, which would otherwise get none.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    modifier = Modifier
                        .fillMaxWidth().weight(1f),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    userScrollEnabled = viewModel.paymentModels.size > 3
                ) {
                    // While the bar tab uses a pre-authorization, one pre-auth item replaces the
                    // whole list of pay records.
                    if (viewModel.orderDetail.barTabIsUsePreAuthNow()) {
                        item {
                            com.fensaren.module_checkout.ui.view.PreAuthItemContent(viewModel).preAuthItem(this)
                        }
                    } else {
                        
                        try {
                            // toList takes a snapshot, so the item count and the index lookups
                            // inside items read the same list during this pass.
                            val pay_records = viewModel.paymentModels.toList()
                            items(pay_records.size) { index ->
                                PaymentItemContent(pay_records, viewModel, payRecordViewModel).invoke(this, index)
                            }
                        }catch (e: Exception){
                        
                        }
                    }
                }
            }
        }
        // Shown on qrCodeAvailable alone, independent of the none-payment flag above.
        if (viewModel.qrCodeAvailable.value) {
            Row( modifier = Modifier.fillMaxWidth(),  verticalAlignment = Alignment.CenterVertically,   horizontalArrangement = Arrangement.spacedBy(4.dp)   ) {
                Text(
                    text = stringResource(R.string.pay_qr_payment),
                    style = AppTypography.sectionTitleStyle().copy(color = AppColors2.sectionTitleColor())
                )}

            // The scroll threshold counts every channel, while only open channels are laid out.
            // For example, 7 channels with 2 closed show 5 items, yet scrolling stays enabled
            // because 7 > 6.
            if (viewModel.qrCodeChannels.isNotEmpty()) {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    modifier = Modifier
                        .fillMaxWidth().weight(1f),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    userScrollEnabled =  viewModel.qrCodeChannels.size > 6
                ) {
                    // Only channels whose is_open is true become grid items.
                    val channelList = viewModel.qrCodeChannels.filter { it.is_open.isTrue() }
                    items(channelList.size) { index ->
                        QrItemContent(channelList, viewModel).invoke(this, index)

                    }
                }
            }
        }
        
    }
}

/**
 * Shows the amount being entered in a white box that fills the free width. Beside it goes a fee
 * box only when the commission fee or the tips for the current card-price selection are above
 * zero. onClick, when given, adds a clear icon to the tips row.
 */
@Composable
fun BillToPayPricePaymentValueView(
    billViewModel: BillViewModel,
    bill: BillOrderModel,
    onPaymentClick: () -> Unit,
    onClick: (() -> Unit)? = null
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Row(
            modifier = Modifier
                .weight(1f)
                .height(60.dp)
                .background(Color.White, RoundedCornerShape(8.dp))
                .padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painter = painterResource(R.drawable.ic_open_keyboard),
                contentDescription = null,
                modifier = Modifier.size(36.dp)
            )
            Spacer(modifier = Modifier.width(12.dp))
            // Only this text row takes the tap that calls onPaymentClick. The keyboard image to
            // its left is not clickable.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .clickableNoIndication { onPaymentClick() },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The amount comes from payAmount and is formatted by the fully qualified
                // app.order.text.PriceFormatter, not the imported one used for the fee and tips
                // lines.
                Text(
                    text = app.order.text.PriceFormatter.formatPrice(
                        billViewModel.payAmount.value
                    ),
                    color = primaryTextColor,
                    style = titleTextStyle,
                )
            }
        }
        // The tips amount depends on isCardPriceSelected, so switching between card and cash
        // pricing can show or hide this box.
        if (
            (bill.commissionFeeModel.value.amount > 0) ||
            (bill.getTipsAmount(billViewModel.isCardPriceSelected()).value > 0)
        ) {
            // Holds the commission row's measured width in pixels. It is 0 until that row is first
            // laid out and persists while this branch stays in composition.
            val width = remember { mutableStateOf(0) }
            Column(
                modifier = Modifier
                    .widthIn(min = 200.dp)
                    .height(60.dp)
                    .background(Color.White, RoundedCornerShape(8.dp))
                    .padding(horizontal = 20.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.Start
            ) {
                // Commission line: name on the left, "+" and amount on the right.
                if (bill.commissionFeeModel.value.amount > 0) {
                    Row(
                        // Remembers this row's width so the tips row below can match it
                        modifier = Modifier.onGloballyPositioned { coordinates ->
                            setWidth(width, coordinates.size.width)
                        },
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The name takes 83 to 160 dp and is cut with an ellipsis beyond that.
                        Text(
                            text = bill.commissionFeeModel.value.name,
                            modifier = Modifier.widthIn(min = 83.dp, max = 160.dp),
                            color = secondaryTextColor,
                            style = bodyTextStyle,
                            overflow = TextOverflow.Ellipsis
                        )

                        Text(
                            text = "+${PriceFormatter.formatAmount(bill.commissionFeeModel.value.amount)}",
                            modifier = Modifier.widthIn(min = 69.dp),
                            color = primaryTextColor,
                            style = bodyTextStyle,
                            textAlign = TextAlign.End
                        )
                    }
                }
                // The tips line is recomputed with the same card-price selection as the check
                // above.
                if (bill.getTipsAmount(billViewModel.isCardPriceSelected()).value > 0) {
                    Row(
                        modifier = Modifier.then(
                            if (bill.commissionFeeModel.value.amount > 0) {
                                // Copies the commission row's pixel width into dp, so both lines
                                // end at the same edge. For example, 480 px at density 3 gives 160
                                // dp. Before the first layout the stored width is 0, so this row
                                // is 0 dp wide for that pass.
                                Modifier.width(with(LocalDensity.current) { getWidth(width).toDp() })
                            } else {
                                // Without a commission line there is nothing to match, so the row
                                // only caps itself at 160 dp.
                                Modifier.widthIn(max = 160.dp)
                            }
                        ),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(R.string.tips_xiaofei),
                            color = secondaryTextColor,
                            style = bodyTextStyle,
                        )
                        Spacer(modifier = Modifier.width(8.dp))

                        // weight(1f) takes the space between the label and the optional clear
                        // icon, pushing the amount to the row's end.
                        Text(
                            text = "+${
                                PriceFormatter.formatAmount(
                                    bill.getTipsAmount(
                                        billViewModel.isCardPriceSelected()
                                    ).value
                                )
                            }",
                            modifier = Modifier.weight(1f),
                            color = primaryTextColor,
                            style = bodyTextStyle,
                            textAlign = TextAlign.End
                        )
                        // BillPayActionsView passes onClick only while tips are above zero.
                        if (onClick != null) {
                            Box(
                                modifier = Modifier
                                    .width(28.dp)
                                    .height(20.dp)
                                    .clickableNoIndication {
                                        onClick.invoke()
                                    },
                                contentAlignment = Alignment.CenterEnd
                            ) {
                                Image(
                                    painter = painterResource(R.drawable.ic_clear_gray_20),
                                    contentDescription = null,
                                    modifier = Modifier.size(20.dp)
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Read and write the width state. Writing from onGloballyPositioned changes state, which
 * recomposes the tips row with the new width.
 */
fun getWidth(state: MutableState<Int>): Int {
    return state.value
}

fun setWidth(state: MutableState<Int>, width: Int) {
    state.value = width
}

/**
 * Builds the payable header (label, cash discount and round-down tags, mix payment switch), the
 * action row, and the payable hint, all inside a 520 dp column.
 */
@Composable
fun BillToPayPriceView(){
    val billViewModel:BillViewModel = viewModel()
    // Taken once per composition for drawing. The tap handlers call currentBill() again, so they
    // act on the bill current at tap time.
    val billOrder = billViewModel.currentBill()
    // Local switch state that mirrors the bill's isMixPayment. The switch never writes the bill
    // through it; the two effects below copy the bill's flag into it.
    val mixPayment = remember { mutableStateOf(false) }
    val selectedPaymentIdValue = billViewModel.selectedIndex.value
    val orderDetail = billViewModel.checkoutDetailState.value
    val payInTotal = orderDetail?.fare?.pay_in_total
    // Reruns when the selected payment index or the order's pay_in_total changes. It resyncs the
    // switch, then asks the view model to update its payment state.
    LaunchedEffect(selectedPaymentIdValue,payInTotal) {
        mixPayment.value = billViewModel.currentBill().isMixPayment.value
        billViewModel.updatePaymentState()
    }
    // Keyed on the bill's flag itself, so a toggle made in onCheckedChange reaches the switch
    // after the next recomposition.
    LaunchedEffect(billViewModel.currentBill().isMixPayment.value) {
        mixPayment.value = billViewModel.currentBill().isMixPayment.value
    }
    Row(modifier = Modifier
        .fillMaxWidth(),verticalAlignment = Alignment.Top){
        Column(modifier = Modifier
            .width(520.dp)
            .heightIn(min = 128.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
            Row(modifier = Modifier
                .fillMaxWidth()
                .height(24.dp),verticalAlignment = Alignment.Top) {

                // weight(1f) lets the payable label and tags take the free width and pushes the
                // mix payment controls to the right end.
                Row(modifier = Modifier
                    .weight(1f)
                    .height(24.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp,Alignment.Start),
                    verticalAlignment = Alignment.CenterVertically){

                    Text(color = Color.White,text = stringResource(
                        id = R.string.common_payable), modifier = Modifier.padding(end = 4.dp), style = AppTypography.body())

                    // Tags and the tip icon appear only while the bill is unpaid.
                    if(!billOrder.isPaid){

                        val roundDownText = billViewModel.getRoundDownText(billOrder)
                        val showCashDiscountIcon = billViewModel.shouldShowCashDiscount(billOrder)
                        // With both a cash discount and round-down text, the order is discount
                        // tag, amount, "/", round-down tag, text, then the tip icon. With only one
                        // of them there is no slash, but the tip icon still shows.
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

                        // The question mark opens the payable tip through the view model.
                        if(showTip){
                            Image(painter = painterResource(id = R.drawable.ic_question_mark_tip), contentDescription =null, modifier = Modifier
                                .size(20.dp)
                                .clickableNoIndication { billViewModel.setShowPayableTip(true) })
                        }
                    }
                }
                // Mix payment toggle: only for unpaid orders that are not from applet/online ordering
                // and do not currently use a bar tab pre-authorization.
                if(!(billViewModel.getSplitOrder()?.isPaid).orFalse()){
                    // A null order detail gives a null origin, which is not in the list, so the
                    // toggle is still shown.
                    if(!listOf("applet", "online_ordering").contains(billViewModel.orderDetail?.origin)){
                        // Also a null order detail turns into false through orFalse, which keeps
                        // the toggle visible.
                        if(!(billViewModel.orderDetail?.barTabIsUsePreAuthNow()).orFalse()){
                            Row(verticalAlignment = Alignment.CenterVertically){
                                Text(
                                    text = stringResource(id = R.string.bill_mix_payment),
                                    color = Color.White,
                                    style = AppTypography.body()
                                )
                                Spacer(modifier = Modifier.width(8.dp))
                                // Opens the mix payment explanation through the view model.
                                Image(painter = painterResource(id = R.drawable.ic_question_mark_tip), contentDescription =null, modifier = Modifier
                                    .size(20.dp)
                                    .clickableNoIndication { billViewModel.setMixPaymentTipVisible(true) })
                            }
                            Spacer(modifier = Modifier.width(12.dp))
                            // 24 dp by 50 dp switch. It accepts taps only while the bill's status
                            // is "created" and no bar tab pre-authorization is in use.
                            switchButton(
                                mixPayment,
                                24.dp,
                                50.dp,
                                checkedColor = AppPalette.switchCheckedTrack(),
                                uncheckedColor = AppColors.switchUncheckedTrack(),
                                enabled = billOrder.status == "created"
                                        && !billViewModel.orderDetailState.value.barTabIsUsePreAuthNow(),
                                onCheckedChange = { checked ->
                                    if(checked && !billViewModel.currentBill().canCancelMixPayment()){
                                        // checked is the switch's value before the tap: turning
                                        // mix payment off is refused when the bill reports it
                                        // cannot be cancelled.
                                        ToastUtil.showPlainToast(ResourceStrings.getStringOrId(R.string.bill_mix_payment_can_not_be_cancelled))
                                    } else if(billViewModel.orderDetailState.value.barTabHasPreAuth()){
                                        // A bar tab that holds any pre-authorization refuses the
                                        // toggle in both directions.
                                        ToastUtil.showPlainToast(ResourceStrings.getStringOrId(R.string.bill_bartab_can_not_mix_pay))
                                    } else {
                                        // Flips the bill's own flag rather than the local switch
                                        // state, then refreshes the bill for the configured
                                        // region. The effect keyed on isMixPayment then updates
                                        // the switch.
                                        billViewModel.currentBill().isMixPayment.value = !billViewModel.currentBill().isMixPayment.value
                                        billViewModel.refreshBill(AppConfig.getRegionCode())
                                    }
                                }
                            )
                        }
                    }
                }
            }
            Spacer(modifier = Modifier.height(12.dp))

            // Does nothing when the split order is paid or a pre-authorization is in use. If mix
            // payment is off and the selected payment is not cash (a null selection counts as not
            // cash) and the bar tab holds no pre-authorization, it toasts and stops. For example,
            // with card selected it only shows the toast, while with cash selected it clears the
            // cash selection, refreshes the bill, and opens the dialog.
            val onMixPaymentClick: () -> Unit = onMixPaymentClick@{
                if(!(billViewModel.getSplitOrder()?.isPaid).orFalse()
                    && !billViewModel.orderDetail.barTabIsUsePreAuthNow()){
                    if(!billViewModel.currentBill().isMixPayment.value){
                        val payment = billViewModel.selectedPayment.value
                        if(payment?.enum != "cash"
                            && !billViewModel.orderDetailState.value.barTabHasPreAuth()){
                            ToastUtil.showPlainRes(R.string.bill_mix_payment_error_tip1)
                            return@onMixPaymentClick
                        }
                    }
                    if(!billViewModel.currentBill().isMixPayment.value){
                        val payment = billViewModel.selectedPayment.value
                        // Reached with mix payment off only when cash is selected or a
                        // pre-authorization is held. Only the cash case clears the selection
                        // before the dialog opens.
                        if(payment?.enum == "cash"){
                            billViewModel.setCashPaymentSelected(false)
                            billViewModel.resetPaymentSelection()
                            billViewModel.refreshBill(AppConfig.getRegionCode())
                        }
                    }
                    // Runs for every call that passed the guards, including when mix payment is
                    // already on.
                    billViewModel.setShowMixPaymentDialog(true)
                }
            }
            // A null handler tells BillPayActionsView to leave out the split button while a
            // pre-authorization is being paid.
            val onSplitBillClick: (() -> Unit)? = if(billViewModel.orderDetail.barTabPreAuthPaying()) null else ({
                // Shows the split dialog and switches the view model into split mode in the same
                // tap.
                billViewModel.setSplitBillDialogVisible(true)
                billViewModel.setSplitBillMode(true)
            })
            BillPayActionsView(billViewModel, billOrder, onMixPaymentClick, onSplitBillClick)

            Row(
                modifier = Modifier
                .fillMaxWidth(),verticalAlignment = Alignment.CenterVertically){
                // The view model's payable hint, up to two lines and cut with an ellipsis after
                // that.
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

/**
 * Under the payable: the payment being entered (tapping it opens or closes the calculator; with
 * tips on the bill their clear icon asks before the tips come off), the mixed payment (several
 * methods on the unpaid bill), and the split bill (none while a bar tab pre-authorization is being
 * paid).
 */
@Composable
fun BillPayActionsView(
    billViewModel: BillViewModel,
    bill: BillOrderModel,
    onMixPaymentClick: () -> Unit,
    onSplitBillClick: (() -> Unit)?
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Takes the width left by the fixed buttons. For example, in the 520 dp column with both
        // 128 dp buttons and two 12 dp gaps, 520 - 256 - 24 leaves 240 dp for the amount box.
        Box(modifier = Modifier.weight(1f)) {
            BillToPayPricePaymentValueView(
                billViewModel = billViewModel,
                bill = bill,
                onPaymentClick = { billViewModel.setCalculatorVisible(!billViewModel.isCalculatorVisible()) },
                onClick = if (bill.getTipsAmount(billViewModel.isCardPriceSelected()).value > 0) {
                    { billViewModel.setConfirmClearTipsShown(true) }
                } else null
            )
        }
        // The mix payment button is shown only while the bill is unpaid. Its handler applies its
        // own guards.
        if (!bill.isPaid) {
            BillOptionalActionButton(
                text = stringResource(R.string.bill_mix_payment),
                iconRes = R.drawable.ic_bill_cash_box,
                errTipFunc = {},
                onClick = onMixPaymentClick
            )
        }
        // Present only when BillToPayPriceView supplied a handler.
        if (onSplitBillClick != null) {
            BillOptionalActionButton(
                text = stringResource(R.string.bill_split_order),
                iconRes = R.drawable.ic_split_order,
                errTipFunc = {},
                onClick = onSplitBillClick
            )
        }
    }
}

// A fixed-size button with an icon and a label. When it is disabled, a dimmed
// overlay covers it and reports taps through errTipFunc instead of onClick.
@Composable
fun BillOptionalActionButton(
    modifier: Modifier = Modifier,
    text: String,
    @DrawableRes iconRes: Int,
    width: Dp = 128.dp,
    enabled: Boolean = true,
    backgroundColor: Color = AppColors.actionButtonBackground(),
    tag: String = "",
    contentAlignment: Alignment = Alignment.CenterStart,
    errTipFunc: () -> Unit,
    onClick: () -> Unit
) {
    // The outer box fixes the 48 dp height and stacks the button and the optional overlay at the
    // same origin.
    Box(modifier = modifier
        .width(width)
        .height(48.dp), contentAlignment = Alignment.TopStart) {
        // Only this inner box is clickable. Its 12 dp start padding sits inside the rounded
        // background, so the icon starts 12 dp from the left edge.
        Box(
            modifier = modifier
                .width(width)
                .height(48.dp)
                .background(backgroundColor, RoundedCornerShape(8.dp))
                .padding(start = 12.dp)
                .clickableNoIndication { onClick() },
            contentAlignment = contentAlignment
        ) {
            Row(
                Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(iconRes),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp)
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    text = text,
                    color = AppColors.actionButtonText(),
                    style = AppTypography.actionButtonLabel())
            }
        }
        // Drawn after the button, so it lies on top and takes every tap. Every call in this file
        // leaves enabled at true, so here it is never drawn.
        if(!enabled){
            Box(modifier = Modifier
                .fillMaxSize()
                .background(
                    Color.Black.copy(0.5f),
                    RoundedCornerShape(8.dp)
                )
                .clickableNoIndication { errTipFunc() }
            )
        }
    }
}
