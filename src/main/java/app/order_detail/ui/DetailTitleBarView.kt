/*
 * Renders the header bar of an order-detail screen. It shows a status label and a row of action
 * buttons, then an invoice status block, a printer fallback dialog and an optional print options
 * dialog. The order's raw status string, read from the view model, decides which buttons appear.
 * localizeStatus turns that string into display text. The print dialog is local UI state: the
 * print button opens it and its dismiss callback closes it, while its two options call the view
 * model's print methods.
 */
package app.order_detail.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import app.common.util.StringResourceUtils
import app.delivery.summary.InvoiceStatusView
import app.ext.clickableNoIndication
import feedback.PrinterNotConnectDialog
import printer.dialog.PrintOptionsDialog
import theme.ButtonShape
import theme.ButtonTextStyle
import theme.ColorBackground
import theme.ColorButtonOutline
import theme.ColorStatusActive
import theme.ColorStatusCompleted
import theme.TitleTextStyle

import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel

/**
 * The order model is read from viewModel.orderDetailState on each composition, and every
 * visibility flag is recomputed from it. Passing null for onInvoiceClick hides the e-invoice
 * button even when its conditions hold. onRefundClick and onUrgeClick are called directly by their
 * buttons.
 */
@Composable
fun DetailTitleBarView(
    viewModel: DeliveryOrderDetailViewModel,
    onInvoiceClick: (() -> Unit)? = null,
    onRefundClick: () -> Unit,
    onUrgeClick: () -> Unit = {},
) {
    // This flag is remembered across recompositions. It is true only from a tap on the print
    // button until the dialog's onDismiss resets it.
    var showPrintDialog by remember { mutableStateOf(false) }

    val deliveryOrderDetailModel = viewModel.orderDetailState.value

    // A null model or null status becomes an empty string. That string matches no branch of
    // localizeStatus, so the label is empty, and it hides the refund, e-invoice and urge buttons.
    val status        = deliveryOrderDetailModel?.status ?: ""
    val isDeliveryOrderCompleted = status == "completed"
    val invoiceStatus = deliveryOrderDetailModel?.invoice_info
    val isPreparingOrDelivery    = status == "preparing"
    // Only an explicit is_urge of true hides the urge button. Both false and null count as not yet
    // urged. For example, a null model gives null ?: false, which is false, and negating it gives
    // true.
    val isIsUrge                 = !(deliveryOrderDetailModel?.is_urge ?: false)
    // For example, status "preparing" with is_urge false shows the button. The same order with
    // is_urge true hides it. Any other status, such as "ready" or "out_of_delivery", never shows
    // it.
    val showUrgeButton           = (isPreparingOrDelivery || isDeliveryOrderCompleted) && isIsUrge

    // Show refund only for completed orders
    val showRefundButton = isDeliveryOrderCompleted && viewModel.isPageVisible.value
    // Show e-invoice button only when completed and invoice not yet issued
    val showEInvoiceBtn = isDeliveryOrderCompleted && invoiceStatus?.status.isNullOrEmpty()

    // weight(1f) on the status text lets it take whatever width the buttons leave. A long status
    // is then cut with an ellipsis instead of pushing the buttons off the bar.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .background(ColorBackground)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Status text
        Text(
            text = localizeStatus(status),
            style = TitleTextStyle.copy(
                color = if (isDeliveryOrderCompleted) ColorStatusCompleted else ColorStatusActive
            ),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            modifier = Modifier.weight(1f)
        )

        // Action buttons row
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // e-invoice button — only shown when invoice not yet issued
            if (showEInvoiceBtn && onInvoiceClick != null) {
                // This button shows only for completed orders whose invoice_info is missing or has
                // a null or empty status. Any non-empty invoice status hides it.
                Box(
                    modifier = Modifier
                        .height(26.dp)
                        .clip(ButtonShape)
                        .border(1.dp, ColorButtonOutline, ButtonShape)
                        .clickableNoIndication { onInvoiceClick() },
                    contentAlignment = Alignment.Center
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 12.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(R.string.e_invoice_e_invoice),
                            style = ButtonTextStyle.copy(color = ColorButtonOutline)
                        )
                    }
                }
            }

            // 退款 button
            if (showRefundButton) {
                // Unlike the other buttons, which wrap their labels, this one has a fixed 63 by 26
                // dp size. It also needs viewModel.isPageVisible to be true.
                Box(
                    modifier = Modifier
                        .size(63.dp, 26.dp)
                        .clip(ButtonShape)
                        .border(1.dp, ColorButtonOutline, ButtonShape)
                        .clickableNoIndication { onRefundClick() },
                    contentAlignment = Alignment.Center
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 12.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(R.string.end_refund),
                            style = ButtonTextStyle.copy(color = ColorButtonOutline)
                        )
                    }
                }
            }

            // 打印 button
            Box(
                modifier = Modifier
                    .height(26.dp)
                    .clip(ButtonShape)
                    .background(ColorBackground)
                    .border(1.dp, ColorButtonOutline, ButtonShape)
                    .clickableNoIndication { showPrintDialog = true },
                contentAlignment = Alignment.Center
            ) {
                // The print button is shown for every status. Tapping it only opens the options
                // dialog, and the actual printing starts from that dialog's callbacks.
                Row(
                    modifier = Modifier.padding(horizontal = 12.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(R.string.delivery_detail_print),
                        style = ButtonTextStyle.copy(color = ColorButtonOutline)
                    )
                }
            }

            // 催单 displayed for preparing or completed orders that have not been urged yet
            if (showUrgeButton) {
                Box(
                    modifier = Modifier
                        .height(26.dp)
                        .clip(ButtonShape)
                        .background(ColorBackground)
                        .border(1.dp, ColorButtonOutline, ButtonShape)
                        .clickableNoIndication { onUrgeClick() },
                    contentAlignment = Alignment.Center
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 12.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(R.string.urge),
                            style = ButtonTextStyle.copy(color = ColorButtonOutline)
                        )
                    }
                }
            }
        }
    }

    // The invoice status block is drawn below the bar whenever invoice_info exists, whatever the
    // order status and whether or not the e-invoice button is shown.
    if (invoiceStatus != null) {
        InvoiceStatusView(invoiceStatus)
    }

    // Printer fallback dialog
    PrinterNotConnectDialog(viewModel.printFallbackState)

    // onOrder and onLabel forward to viewModel.printOrder and viewModel.printTag. Only onDismiss
    // clears the local flag here.
    if (showPrintDialog) {
        PrintOptionsDialog(
            onOrder   = { viewModel.printOrder() },
            onLabel = { viewModel.printTag() },
            onDismiss       = { showPrintDialog = false }
        )
    }
}

/**
 * Maps raw status codes to localized text through StringResourceUtils.getString2. Because it is a
 * plain function rather than a composable, it does not use stringResource. Exact matches are
 * checked first, so "completed" never reaches the cancelled check.
 */
fun localizeStatus(status: String): String = when (status) {
    "to_accept"          -> StringResourceUtils.getString2(R.string.delivery_order_type_to_accept)
    "completed"          -> StringResourceUtils.getString2(R.string.delivery_order_status_completed)
    "preparing"          -> StringResourceUtils.getString2(R.string.delivery_order_type_preparing)
    "refunded"           -> StringResourceUtils.getString2(R.string.delivery_order_status_refunded)
    "all"                -> StringResourceUtils.getString2(R.string.common_all)
    "ready"              -> StringResourceUtils.getString2(R.string.delivery_order_type_ready)
    "out_of_delivery"    -> StringResourceUtils.getString2(R.string.delivery_order_type_out_of_delivery)
    "upcoming"           -> StringResourceUtils.getString2(R.string.delivery_order_type_up_coming)
    else -> {
        // Any status that merely contains "cancelled", such as a hypothetical "store_cancelled",
        // gets the canceled label. The check is a substring match, not an equality test.
        if (status.contains("cancelled")) {
            StringResourceUtils.getString2(R.string.delivery_order_status_canceled)
        } else {
            // Unrecognised codes are shown as the raw string, and an empty status stays empty.
            status
        }
    }
}
