/*
 * Shows a full-screen checkout-success screen for an order: a success icon and title, then the
 * order's bills, then print, SMS and back buttons. A single bill is shown large with its payments,
 * while two or more bills become cards numbered from 1 that open or close on tap. Each payment
 * shows its amount and channel label, plus optional fee and tip lines, and each bill ends with its
 * change amount. With one bill the receipt buttons call back at once. With several bills they open
 * a bill selector, whose confirmation sends the chosen bill to the print or SMS callback depending
 * on which button opened it. When the order has no bills, only the back button appears.
 */
package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel
import com.fensaren.data.order.model.detail_v4.OrderDetailV4
import com.fensaren.module_checkout.R
import app.settings.ShopSettingsState
import app.pricing.PaymentChannels
import app.ext.clickableNoIndication
import app.tabs.CommonButton
import ui.common.CommonDivider
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import app.common.util.PriceFormatter

/**
 * 结账成功
 */
@Composable
fun BillCheckoutSuccessDialog(
    orderDetailModel: OrderDetailV4,
    onPrintReceipt: (OrderDetailBillModel) -> Unit,
    onSmsReceipt: (OrderDetailBillModel) -> Unit,
    onReturn: () -> Unit
){
    // A null bill list is treated as empty. An empty list shows no bill content and no receipt
    // buttons, only the back button.
    val billList = orderDetailModel.bill_list ?: emptyList()
    // Starts as the first bill, which is the bill the one-bill buttons send. It is remembered
    // without a key, so it keeps its value across recompositions until the selector's onConfirm
    // replaces it.
    var selectedBill by remember { mutableStateOf(billList.firstOrNull()) }
    var showSelector by remember { mutableStateOf(false) }
    // Records which button opened the selector so onConfirm can route the chosen bill. 0 means no
    // button has opened it yet.
    var selectorAction by remember { mutableStateOf(0) } // 1: print, 2: sms

    // Keyed on Unit, so this runs once, when the screen first enters composition, and leaves the
    // selector closed.
    LaunchedEffect(Unit) {
        showSelector = false
    }

    // An empty click handler on the full-screen black backdrop takes taps outside the buttons,
    // with no ripple, so they do nothing.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            .clickableNoIndication {},
        contentAlignment = Alignment.Center
    ) {
        Column(
            Modifier
                .fillMaxSize()
                .padding(vertical = 40.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painterResource(R.drawable.ic_success),
                contentDescription = null,
                modifier = Modifier.size(60.dp)
            )

            Text(
                stringResource(R.string.checkout_successfully),
                modifier = Modifier.padding(top = 24.dp),
                style = AppTypography.titleLarge().copy(color = Color.White)
            )

            CommonDivider(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 40.dp),
                AppColors.borderColor()
            )

            // The weight gives this fixed-width column the height left under the header. The inner
            // weighted LazyColumn then takes what the buttons leave, so a long bill list scrolls
            // while the buttons stay in view.
            Column(
                Modifier.width(521.dp).weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                LazyColumn(
                    Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(20.dp)
                ) {
                    // Exactly one bill gets the large single layout. Otherwise each bill becomes a
                    // card labelled index + 1, so the item at index 0 shows as bill 1. An empty
                    // list takes this else branch and emits no items.
                    if (billList.size == 1) {
                        item {
                            SingleBill(billList[0])
                        }
                    } else {

                        itemsIndexed(
                            billList
                        ) { index, item ->
                            MultipleBill(
                                index + 1,
                                item
                            )
                        }
                    }
                }

                // 按钮行
                Spacer(modifier = Modifier.height(40.dp))
                // The receipt buttons need at least one bill to act on.
                if (billList.isNotEmpty()) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // 打印小票按钮
                        CommonButton(
                            backgroundColor = AppColors.buttonContainerColor(),
                            modifier = Modifier
                                .weight(1f)
                                .height(40.dp)
                                .clip(AppShapes.roundedShape())
                                ,
                            icon = painterResource(R.drawable.ic_print_receipt),
                            text = stringResource(R.string.print_receipt),
                            textStyle = AppTypography.labelLarge().copy(color = Color.White),
                            onClick = {
                                if (billList.size > 1) {
                                    // With two or more bills, the tap only opens the selector and
                                    // records action 1. onPrintReceipt then runs later from
                                    // onConfirm with the chosen bill.
                                    showSelector = true
                                    selectorAction = 1
                                } else {
                                    // With a single bill, selectedBill is that bill and the
                                    // callback runs at once. The let skips the call if it is null.
                                    selectedBill?.let { onPrintReceipt(it) }
                                }
                            }
                        )

                        // The SMS button appears only in owner mode. Without it, the print
                        // button's weight lets it fill the whole row.
                        if (ShopSettingsState.isOwnerMode) {
                            // 短信小票按钮
                            CommonButton(
                                backgroundColor = AppColors.buttonContainerColor(),
                                modifier = Modifier
                                    .weight(1f)
                                    .height(40.dp)
                                    .clip(AppShapes.roundedShape()),
                                icon = painterResource(R.drawable.ic_sms_receipt),
                                text = stringResource(R.string.sms_sms_receipt),
                                textStyle = AppTypography.labelLarge().copy(color = Color.White),
                                onClick = {
                                    if (billList.size > 1) {
                                        // Same deferral as printing, recording action 2 so
                                        // onConfirm routes to onSmsReceipt.
                                        showSelector = true
                                        selectorAction = 2
                                    } else {
                                        selectedBill?.let { onSmsReceipt(it) }
                                    }
                                }
                            )
                        }
                    }


                }

                Spacer(modifier = Modifier.height(20.dp))

                // 返回按钮
                CommonButton(
                    backgroundColor = AppColors.primaryButtonColor(),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(60.dp)
                        .clip(AppShapes.roundedShape())
                        ,
                    text = stringResource(R.string.israel_back),
                    textStyle = AppTypography.bodyLarge().copy(color = Color.White),
                    padding = PaddingValues(horizontal = 8.dp),
                    onClick = { onReturn() }
                )
            }
        }
    }

    // The selector is composed only while showSelector is true. Both of its callbacks set it back
    // to false, which removes it.
    if (showSelector) {

         // The title uses the print label for action 1 and the SMS label for any other value.
         OrderSelectBillDialogView(
             title = if (selectorAction == 1)
                 stringResource(R.string.print_receipt)
             else stringResource(R.string.sms_sms_receipt),
             billList = billList,
             onConfirm = { index ->
                 selectedBill = billList[index]
                 selectedBill?.let {
                     // Example: the SMS button sets action 2, and confirming index 1 stores the
                     // second bill and passes it to onSmsReceipt. If the action is neither 1 nor
                     // 2, no callback runs, but the selector still closes.
                     if (selectorAction == 1) {
                         onPrintReceipt(it)
                     } else if (selectorAction == 2) {
                         onSmsReceipt(it)
                     }
                 }
                 showSelector = false
             },
             onDismiss = { showSelector = false }
         )
    }
}


/**
 * Draws a label at the start and its formatted amount at the end of a full-width row. The weighted
 * Box fills the space after the label and pins the amount to its end edge. Both texts share the
 * given style.
 */
@Composable
fun BillPriceItemView(amount: Long, label: String, style: TextStyle) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, style = style)
        Box(Modifier.weight(1f), contentAlignment = Alignment.CenterEnd) {
            Text(text = PriceFormatter.formatWithCurrency(amount), style = style)
        }
    }
}

/**
 * Draws a secondary line under a payment: an arrow icon and the label in small secondary-colored
 * text, with the formatted amount pinned to the row's end.
 */
@Composable
fun BillTipsItemView(amount: Long, label: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.ic_payment_method_arrow),
                contentDescription = null,
                modifier = Modifier
                    .width(20.dp)
                    .height(20.dp)
            )
            Text(
                label,
                style = AppTypography.bodySmall().copy(color = AppColors.secondaryTextColor())
            )
        }

        Box(Modifier.weight(1f), contentAlignment = Alignment.CenterEnd) {
            Text(
                amount.let { PriceFormatter.formatWithCurrency(it) },
                style = AppTypography.bodySmall().copy(color = AppColors.secondaryTextColor())
            )
        }
    }
}

/**
 * Draws one bill of several as a bordered card. The header row shows the bill's number and total,
 * and tapping it shows or hides the bill's payment details beneath.
 */
@Composable
fun MultipleBill(index: Int, model: OrderDetailBillModel) {
    // isExpanded starts true and each header tap flips it. Details render only while it is false,
    // so every card starts with its details hidden. The arrow sits at 0° then, and turns to 180°
    // once the details show.
    val isExpandedState = remember { mutableStateOf(true) }
    var isExpanded by isExpandedState

    Column(
        Modifier
            .fillMaxWidth()
            .border(1.dp, AppColors.borderColor(), AppShapes.roundedShape())
            .clip(AppShapes.roundedShape())
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .clickable { isExpanded = !isExpanded },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The header reads the bill label, a space and the 1-based number, for example
            // "<label> 2" for the second bill.
            Text(
                stringResource(R.string.bill_number_bill) + " " + index,
                Modifier.weight(1f),
                style = AppTypography.titleMedium().copy(color = Color.White)
            )
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // A null total is shown as a formatted 0.
                Text(
                    PriceFormatter.formatWithCurrency(model.total ?: 0L),
                    style = AppTypography.titleMedium().copy(color = Color.White)
                )
                Image(
                    painter = painterResource(R.drawable.ic_bill_arrow),
                    contentDescription = null,
                    modifier = Modifier
                        .size(20.dp)
                        .rotate(
                            if (isExpanded) {
                                0f
                            } else {
                                180f
                            }
                        )
                )
            }

        }

        // The spacer gives bottom padding under the details, because the card's own padding is
        // horizontal only.
        if (!isExpanded) {
            TransactionItemView(
                model,
                style = AppTypography.bodyMedium().copy(color = Color.White)
            )
            Spacer(Modifier.height(16.dp))
        }
    }

}

/**
 * Draws the only bill of an order: its total centred at the top, then its payments and change at
 * the default title-sized style.
 */
@Composable
fun SingleBill(model: OrderDetailBillModel) {
    Column(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A null total is shown as a formatted 0.
        Text(
            PriceFormatter.formatWithCurrency(model.total ?: 0L),
            style = AppTypography.titleSmall().copy(color = Color.White)
        )

        Spacer(
            Modifier
                .height(32.dp)
        )

        TransactionItemView(model)
    }
}

/**
 * Draws every payment of a bill, then a divider and the change amount. The divider and change row
 * are emitted beside the Column rather than inside it, so they land in the caller's layout. That
 * is SingleBill's centred column, or the card column in MultipleBill. The style applies to the
 * payment and change rows, not to the fee and tip lines.
 */
@Composable
fun TransactionItemView(model: OrderDetailBillModel, style:TextStyle= AppTypography.titleMedium().copy(color = Color.White)) {
    Column(
        Modifier
            .fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {

        // A null transaction list draws no payment rows, but the divider and change row below are
        // still drawn.
        model.transaction_list?.forEach { it ->

            Column(
                Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // A null pay_channel is passed as an empty string. The label comes from
                // PaymentChannels together with the sub-channel.
                BillPriceItemView(
                    it.amount,
                    PaymentChannels.getPayChannelLabel(
                        it.pay_channel ?: "",
                        it.pay_sub_channel
                    ),
                    style = style
                )

                // Copied to a local so the null check below smart-casts it to Long for the call.
                val commissionFeeAmount = it.commission_fee_amount
                // A fee line is shown only for a positive amount; null or zero hides it. When the
                // fee has no name, the label falls back to "Credit card fee".
                if (commissionFeeAmount != null && commissionFeeAmount > 0) {
                    BillTipsItemView(
                        commissionFeeAmount,
                        stringResource(
                            R.string.common_incl,
                            it.commission_fee_name ?: "Credit card fee"
                        )
                    )
                }

                // A null tips_details makes the amount null, so the tip line is shown only for a
                // tip above zero.
                val tipsDetailsAmount = it.tips_details?.amount
                if (tipsDetailsAmount != null && tipsDetailsAmount > 0) {
                    BillTipsItemView(
                        tipsDetailsAmount,
                        stringResource(R.string.tips_xiaofei)
                    )
                }
            }

        }
    }

    CommonDivider(Modifier
        .fillMaxWidth()
        .padding(vertical = 16.dp),
        AppColors.borderColor())

    // A null change amount is shown as a formatted 0, so this row always appears.
    BillPriceItemView(
        model.change_amount ?: 0L,
        stringResource(R.string.print_change),
        style = style
    )
}
