/*
 * Renders an order's transaction details as a Compose panel. TransactionInfoView adds a section
 * title and hands the same data to TransactionView. TransactionView draws one block per
 * transaction, then optional change, cashier and checkout-time rows. Both functions emit nothing
 * when given null.
 */
package app.orderlist.cancelinfo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.format.TimezoneDateManager
import app.order.text.PriceFormatter
import app.order.view.TransactionTipView

import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.common.model.TransactionInfoVO

import order.detail.view.SettlementStatusTagView

import theme.AppColors

@Composable
internal fun TransactionInfoView(transactionInfo: TransactionInfoVO?) {
    // Returning early here means no section title appears when there is no transaction info.
    if (transactionInfo == null) return
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        CommonOrderPanelTitle(stringResource(R.string.bill_number_transaction_info))
        TransactionView(transactionInfo)
    }
}

@Composable
internal fun TransactionView(info: TransactionInfoVO?) {
    if (info == null) return
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // A null transaction list skips only the per-transaction blocks; the change, cashier and
        // checkout-time rows below are still drawn if their fields are set.
        info.transactionList?.forEach { transaction ->
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A missing payment method shows as an empty label rather than hiding the row.
                CommonOrderDetailRow(
                    label = transaction.paymentMethodShow.orEmpty()
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = PriceFormatter.formatPrice(transaction.amount),
                            color = AppColors.textPrimary,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.W500
                        )
                        // The status suffix appears only for these two channels and these two
                        // statuses. For example, payChannel "pax_store" with status "auth" shows
                        // the amount followed by the auth string in parentheses. Status "settled",
                        // or any other channel, shows the amount alone.
                        if (
                            (transaction.payChannel == "payments_hub" || transaction.payChannel == "pax_store") &&
                            (transaction.status == "auth" || transaction.status == "captured")
                        ) {
                            Text(
                                text = "(${if (transaction.status == "auth") stringResource(R.string.auth) else stringResource(R.string.captured)})",
                                color = AppColors.textSecondary,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.W500
                            )
                        }
                    }
                }
                TransactionTipView(transaction.tipsAmount)
                // The settlement row depends only on the channel, not the status, so it is shown
                // for every status on these channels.
                if (transaction.payChannel == "payments_hub" || transaction.payChannel == "pax_store") {
                    Row(
                        modifier = Modifier.padding(top = 12.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        CommonOrderDetailRow(
                            label = stringResource(R.string.pax_settlement_status)
                        ) {
                            // The tag receives true only for status "settled"; "auth" and
                            // "captured" both give false.
                            SettlementStatusTagView(transaction.status == "settled")
                        }
                    }
                }
            }
        }
        // Both fields must be non-null for the row to appear, even though only the amount is
        // displayed.
        if (info.changeMethod != null && info.changeAmount != null) {
            CommonOrderDetailRow(
                label = stringResource(R.string.bill_change),
                value = PriceFormatter.formatPrice(info.changeAmount)
            )
        }
        if (info.operator != null) {
            CommonOrderDetailRow(
                label = stringResource(R.string.order_cashier),
                value = info.operator
            )
        }
        if (info.checkoutTime != null) {
            // The timestamp is formatted by TimezoneDateManager with the pattern year-month-day
            // hour:minute, without seconds.
            CommonOrderDetailRow(
                label = stringResource(R.string.order_checkout_time),
                value = TimezoneDateManager.formatMillis(
                    info.checkoutTime!!,
                    "yyyy-MM-dd HH:mm"
                )
            )
        }
    }
}
