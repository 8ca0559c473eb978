/*
 * Renders the transaction panel of a bill: a title, one block per payment with its amount and tip,
 * and then optional change, cashier and checkout-time rows. Each optional row appears only when
 * its source field passes a null check or BooleanUtils.isValid.
 */
package bill

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.common.model.TransactionInfoVO

import app.order.text.PriceFormatter
import app.order.view.TransactionTipView
import app.format.TimezoneDateManager

import util.BooleanUtils

@Composable
fun show(transactionInfo: TransactionInfoVO?) {
    // A null transaction returns before any layout is emitted, so the panel takes no space at all.
    if (transactionInfo == null) return
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        CommonBillPanelTitle(stringResource(R.string.bill_number_transaction_info))
        // A null payment list drops only the per-payment blocks; the title and the trailing rows
        // still render.
        transactionInfo.transactionList?.forEach {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // A missing payment method label becomes an empty string, so the formatted amount
                // is still shown.
                CommonBillDetailRow(it.paymentMethodShow?:"", PriceFormatter.formatPrice(it.amount))
                TransactionTipView(it.tipsAmount)
            }
        }
        // Change needs both a method and a valid amount; a method without an amount shows no row.
        if (transactionInfo.changeMethod != null && BooleanUtils.isValid(transactionInfo.changeAmount)) {
            CommonBillDetailRow(
                stringResource(R.string.bill_change),
                PriceFormatter.formatPrice(transactionInfo.changeAmount)
            )
        }
        if (transactionInfo.operator != null) {
            CommonBillDetailRow(
                stringResource(R.string.order_cashier),
                transactionInfo.operator
            )
        }
        // The !! below assumes that isValid has already rejected a null time, which is in
        // milliseconds and is shown to the minute.
        if (BooleanUtils.isValid(transactionInfo.checkoutTime)) {
            val checkoutStr = stringResource(R.string.order_checkout_time)
            CommonBillDetailRow(
                checkoutStr,
                TimezoneDateManager.formatMillis(
                    transactionInfo.checkoutTime!!,
                    "yyyy-MM-dd HH:mm"
                )
            )
        }

    }
}
