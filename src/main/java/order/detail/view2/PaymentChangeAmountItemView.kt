/*
 * Shows a payment record's change amount as one row, with a label and optional channel name on the
 * left and the formatted amount after a dash on the right. Nothing is drawn unless the change
 * amount is positive. When the record allows editing and the shared OrderDetailViewModel reports
 * that the payment method can be changed, an icon appears and tapping the label writes this record
 * into that view model.
 */
package order.detail.view2

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.PriceFormatter
import app.common.util.StringResourceUtils
import app.ext.clickableNoIndication
import app.pricing.PaymentChannels
import com.fensaren.data.order.model.detail_v2.PayRecord
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import theme.AppColors
import theme.AppTypography

@Composable
fun PaymentChangeAmountItemView(
    payRecord: PayRecord,
) {
    // Zero or negative change amounts emit no UI at all.
    if (payRecord.change_amount > 0) {
        val orderDetailViewModel = viewModel<OrderDetailViewModel>()
        // The channel label is wrapped in parentheses and appended to the text, or left off
        // entirely when there is no change method.
        val channelName =
            payRecord.change_info?.change_method?.let { "(${PaymentChannels.getPayChannelLabel(it)})" } ?: ""
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // Weights 2f and 1f give the label about two thirds of the row and the amount one
            // third.
            Row(
                modifier = Modifier
                    .weight(2f)
                    .clickableNoIndication(onClick = {
                        if (payRecord.change_info?.allow_edit == true && orderDetailViewModel.canChangePaymentMethod.value) {
                            // These steps store this record, clear any earlier channel selection
                            // and set refundFlag, so the view model state changes together in one
                            // tap.
                            orderDetailViewModel.pendingDetailIndex = 1
                            orderDetailViewModel.payRecord = payRecord
                            orderDetailViewModel.selectedChannelIndex = null
                            orderDetailViewModel.refundFlag.value = true
                        }
                    }),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    text = "${StringResourceUtils.getString(R.string.order_change)}$channelName",
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = AppTypography.labelTextStyle().copy(color = AppColors.changeAmountColor()),
                )
                // This uses the same check as the click handler, so the icon shows only when a tap
                // will do something.
                if (payRecord.change_info?.allow_edit == true && orderDetailViewModel.canChangePaymentMethod.value) {
                    Image(
                        painter = painterResource(R.drawable.ic_tips_enter),
                        contentDescription = null,
                        modifier = Modifier.size(20.dp)
                    )
                }
            }
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterEnd) {
                Text(
                    text = "— ${PriceFormatter.formatWithCurrency(payRecord.change_amount)}",
                    textAlign = TextAlign.End,
                    style = AppTypography.amountTextStyle().copy(color = AppColors.changeAmountColor())
                )
            }
        }
    }
}
