/*
 * Shows the screen that follows a successful payment. It has a success header, a scrolling
 * breakdown of each payment on the current bill (with any card fee and tip listed beneath it), the
 * change total, receipt buttons, and a bottom button that either opens the next unpaid split order
 * or finishes checkout. BillPaidPageView reads all of its data from a shared BillViewModel and
 * sends every click back to it as a model call. The two private composables only lay out a label
 * on the left and a formatted amount on the right.
 */
package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import app.pricing.PaymentChannels
import app.common.util.PriceFormatter
import receipt.sendSmsReceipt
import app.settings.ShopSettingsState
import app.tabs.CommonButton
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import kotlinx.coroutines.launch

@Composable
fun BillPaidPageView(modifier: Modifier = Modifier) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so this screen
    // shows whatever bill the other screens under that owner have put into the model.
    val model = viewModel<BillViewModel>()
    val billOrderData = model.currentBill()
    val items = model.billOrderList()
    // This decides both the text and the action of the bottom button. all() on an empty list is
    // true, so with no orders the button shows completion and finishes checkout.
    val allPaid = items.all { it.isPaid }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Image(
            painter = painterResource(R.drawable.ic_success),
            contentDescription = null,
            modifier = Modifier.size(60.dp)
        )
        Spacer(modifier = Modifier.height(20.dp))
        Text(
            text = stringResource(R.string.bill_checkout_success),
            color = AppColors.textPrimary(),
            style = AppTypography.headline()
        )
        Spacer(modifier = Modifier.height(24.dp))
        // weight(1f) makes the list take the height left over in the Column, so the buttons below
        // stay on screen and the list scrolls instead.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // A null bill gives no payment rows, but the divider and the change row still render,
            // with change shown as 0.
            val paymentInfoList = billOrderData?.paymentInfoList ?: emptyList()
            itemsIndexed(paymentInfoList) { _, item ->
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // A null payChannel is passed as an empty string, while the sub-channel and
                    // payment form go through unchanged.
                    BillPaidItemView(
                        amount = item.amount,
                        label = PaymentChannels.getPayChannelLabel(
                            item.payChannel.orEmpty(),
                            item.paySubChannel,
                            item.paymentForm
                        ),
                        style = AppTypography.body().copy(color = Color.White)
                    )
                    // The fee row appears only for a positive amount, so null, 0 or a negative fee
                    // shows nothing. For example, a fee of 150 with no name is shown under the
                    // "Credit card fee" fallback label, wrapped in the common_incl format string.
                    item.commissionFeeAmount?.toLong()?.takeIf { it > 0 }
                        ?.let { amount ->
                            val tipLabel = item.commissionFeeName ?: "Credit card fee"
                            BillPaidTipsItemView(
                                amount = amount,
                                label = stringResource(R.string.common_incl, tipLabel)
                            )
                        }
                    // Tips get their own sub-row only when greater than zero, so a zero tip adds
                    // no line under the payment.
                    if (item.tipsAmount > 0) {
                        BillPaidTipsItemView(
                            amount = item.tipsAmount,
                            label = stringResource(R.string.tips_xiaofei)
                        )
                    }
                }
            }

            item { Divider() }

            item {
                // Any null link in bill → fare → change_total falls back to 0.
                BillPaidItemView(
                    amount = billOrderData?.bill?.fare?.change_total ?: 0,
                    label = stringResource(R.string.print_change),
                    style = AppTypography.body().copy(color = Color.White)
                )
            }
        }
        Spacer(modifier = Modifier.height(20.dp))
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            CommonButton(
                backgroundColor = AppColors.buttonSecondary(),
                modifier = Modifier
                    .weight(1f)
                    .height(40.dp)
                    .clip(AppShapes.buttonShape()),
                icon = painterResource(R.drawable.ic_print_receipt),
                text = stringResource(R.string.print_receipt),
                textStyle = AppTypography.button().copy(color = Color.White),
            ) {
                // printReceipt runs in viewModelScope, so the job is tied to the view model's
                // lifetime rather than to this composition. If the bill is null, the coroutine
                // starts and does nothing.
                model.viewModelScope.launch {
                    billOrderData?.bill?.let {
                        model.printReceipt(it.checkout_record_id, true)
                    }
                }
            }

            // This flag is read during composition, so the SMS button appears only in owner mode.
            // Without it, the print button's weight makes it fill the whole row.
            if (ShopSettingsState.isOwnerMode) {
                CommonButton(
                    backgroundColor = AppColors.buttonSecondary(),
                    modifier = Modifier
                        .weight(1f)
                        .height(40.dp)
                        .clip(AppShapes.buttonShape()),
                    icon = painterResource(R.drawable.ic_sms_receipt),
                    text = stringResource(R.string.sms_sms_receipt),
                    textStyle = AppTypography.button().copy(color = Color.White),
                ) {
                    // A null checkout id is sent as an empty string, while phone and name may be
                    // null and are passed as they are.
                    billOrderData?.bill?.let {
                        sendSmsReceipt(
                            model = model,
                            checkoutRecordId = it.checkout_record_id ?: "",
                            storeId = model.currentStoreId(),
                            phone = it.crm_user?.phone,
                            name = it.crm_user?.name
                        )
                    }
                }
            }
        }
        Spacer(modifier = Modifier.height(20.dp))
        CommonButton(
            backgroundColor = AppColors.buttonPrimary(),
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp)
                .clip(AppShapes.buttonShape()),
            text = if (allPaid) stringResource(R.string.order_complete) else stringResource(R.string.checkout_pay_next_order)
        ) {
            // The index is searched in splitOrderPayableList, not in the billOrderList used for
            // allPaid, and it is then handed to selectSplitOrder, so it refers to the split list.
            if (!allPaid) {
                // Move on to the first split order that is still unpaid
                val splitList = model.splitOrderPayableList()
                val nextIndex = splitList.indexOfFirst {
                    !it.isPaid
                }
                // indexOfFirst returns -1 when every split order is paid, and in that case the tap
                // does nothing.
                if (nextIndex > -1) {
                    model.selectSplitOrder(nextIndex)
                }
            } else {
                model.completeCheckout(true)
            }
        }
    }
}

/**
 * Puts the label on the left, then fills the remaining width with a weighted Box that right-aligns
 * the formatted amount, so amounts line up in one column however long the labels are.
 */
@Composable
private fun BillPaidItemView(amount: Long, label: String, style: TextStyle) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = label, style = style)
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.CenterEnd
        ) {
            Text(text = PriceFormatter.format(amount), style = style)
        }
    }
}

/**
 * Draws a sub-line under a payment: an arrow icon and a caption-sized label in the secondary
 * colour, with the amount right-aligned the same way as in BillPaidItemView so both kinds of row
 * share one amount column.
 */
@Composable
private fun BillPaidTipsItemView(amount: Long, label: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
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
                text = label,
                style = AppTypography.caption().copy(color = AppColors.textSecondary())
            )
        }
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.CenterEnd
        ) {
            Text(
                text = PriceFormatter.format(amount),
                style = AppTypography.caption().copy(color = AppColors.textSecondary())
            )
        }
    }
}
