/*
 * Builds the order detail header: a status label on the left, a right-aligned group of up to four
 * pill buttons (e-invoice, refund, print, urge), then an invoice status view when invoice info
 * exists. The status label and the urge check's status test read the passed model, while the urge
 * flag, the invoice and refund checks and the invoice info come from OrderDetailViewModel. Taps
 * are forwarded to caller-supplied callbacks, and the composable keeps no state of its own.
 */
package order.detail.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.delivery.summary.InvoiceStatusView
import app.ext.clickableNoIndication
import util.isTrue
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.ext.isOrderCanRefund
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * A null model gives a null status, which shows the paid label in the default colour and allows
 * urging if the view model's urge flag is not set.
 */
@Composable
fun TitleBar(
    model: OrderDetailModel?,
    onRefundClick: () -> Unit,
    showPrint: Boolean,
    onPrintClick: () -> Unit = {},
    onUrgeClick: (() -> Unit)? = null,
    onInvoiceClick: () -> Unit = {},
) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so this reads
    // the same OrderDetailViewModel as other composables in that scope rather than creating a new
    // one.
    val viewModel: OrderDetailViewModel = viewModel()

    val status = model?.status
    // Any status other than the three listed, including "PAID", null or an unknown value, falls to
    // the paid label.
    val statusText: Int = when (status) {
        "UNPAID" -> R.string.order_status_unpaid
        "CANCELLED" -> R.string.order_status_canceled
        "REFUNDED" -> R.string.order_status_refunded
        else -> R.string.order_status_paid
    }

    // Only an exact "PAID" gets the paid colour, so for example a null status shows the paid text
    // in the default colour.
    val isPaid = status == "PAID"

    //是否可以催单
    val isCanUrge = status != "CANCELLED" && status != "REFUNDED"
    val flag = viewModel.orderDetail3.flag
    // A null flag or null is_urge counts as not yet urged; for status "UNPAID" with no flag this
    // is true, while "CANCELLED" or "REFUNDED" always gives false.
    val showSmsReminder = !(flag?.is_urge ?: false) && isCanUrge

    //发票-状态
    val invoiceStatus = viewModel.orderDetail3.invoice_info

    // SpaceBetween pushes the status label to the start and the button group to the end of the
    // 52dp row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .background(AppColors2.background())
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(id = statusText),
            color = if (isPaid) AppColors2.statusPaidColor() else AppColors2.statusDefaultColor(),
            textAlign = TextAlign.Center,
            style = AppTypography.statusTextStyle()
        )

        // Buttons sit 8dp apart, and the order of the if blocks below sets their left-to-right
        // order.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The e-invoice button needs the invoicing configuration enabled (null counts as off),
            // the view model's order status, not the passed model's, equal to "PAID", and no
            // invoice status value.
            if ((viewModel.eInvoiceSetting.value)?.invoicing_configuration?.enable.isTrue() &&
                viewModel.orderDetail3.status == "PAID" &&
                invoiceStatus?.status.isNullOrEmpty()) {

                // Each button clips to the pill shape and draws a 1dp border with the same shape,
                // giving a 26dp-high outlined pill.
                Box(modifier = Modifier
                    .height(26.dp)
                    .clip(AppShapes.pillShape())
                    .border(1.dp, AppColors2.borderColor(), AppShapes.pillShape())
                    .clickableNoIndication { onInvoiceClick() },
                    contentAlignment = Alignment.Center
                ) {
                    Row(
                        modifier = Modifier
                            .padding(horizontal = 12.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {

                        Text(
                            text = stringResource(id = R.string.e_invoice_e_invoice),
                            style = AppTypography.labelStyle().copy(
                                color = AppColors2.borderColor()
                            )
                        )
                    }
                }
            }

            // Both the order-level refund check and the view model's canRefund value must be true
            // for the refund button to appear.
            if (isOrderCanRefund(viewModel.orderDetail3) &&
                viewModel.canRefund.value
            ) {
                Box(modifier = Modifier
                    .height(26.dp)
                    .clip(AppShapes.pillShape())
                    .border(1.dp, AppColors2.borderColor(), AppShapes.pillShape())
                    .clickableNoIndication(onClick = onRefundClick),
                    contentAlignment = Alignment.Center
                ) {
                    Row(
                        modifier = Modifier
                            .padding(horizontal = 12.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(id = R.string.order_refund),
                            style = AppTypography.labelStyle().copy(
                                color = AppColors2.borderColor()
                            )
                        )
                    }
                }
            }

            // Print visibility comes only from the caller's flag, and its label comes from the
            // delivery module's resources.
            if (showPrint) {
                Box(modifier = Modifier
                    .height(26.dp)
                    .clip(AppShapes.pillShape())
                    .border(1.dp, AppColors2.borderColor(), AppShapes.pillShape())
                    .clickableNoIndication(onClick = onPrintClick),
                    contentAlignment = Alignment.Center
                ) {
                    Row(
                        modifier = Modifier
                            .padding(horizontal = 12.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(id = com.fensaren.module_delivery.R.string.delivery_detail_print),
                            style = AppTypography.labelStyle().copy(
                                color = AppColors2.borderColor()
                            )
                        )
                    }
                }
            }
            // The urge button also needs a callback; with the default null onUrgeClick it is never
            // shown.
            if (showSmsReminder && onUrgeClick != null) {
                Box(
                    modifier = Modifier
                        .height(26.dp)
                        .clip(AppShapes.pillShape())
                        .border(1.dp, AppColors2.borderColor(), AppShapes.pillShape())
                        .clickableNoIndication(onClick = onUrgeClick),
                    contentAlignment = Alignment.Center
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 12.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = stringResource(id = R.string.urge),
                                style = AppTypography.labelStyle().copy(
                                    color = AppColors2.borderColor()
                                )
                            )
                        }
                    }
                }
            }
        }
    }
    // This view is emitted after the Row, not inside it, so its placement depends on the layout
    // that calls TitleBar, and it only appears when invoice_info is non-null.
    invoiceStatus?.let { InvoiceStatusView(it) }
}
