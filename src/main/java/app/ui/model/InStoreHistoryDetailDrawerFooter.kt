/*
 * Renders the action footer of an order-detail drawer. DrawerFooter reads an OrderDetailV4 and
 * state from two view models to decide which of four buttons appear (SMS receipt, print receipt,
 * refund, e-invoice), and turns each click into a view-model call or an activity launch.
 * DrawerFooterContent holds no state: it lays out a tip text followed by whichever buttons are
 * flagged, and forwards their clicks. A refund on an order whose invoice status is "voided" first
 * shows a one-button dialog, and the shift check runs only once that dialog is confirmed. When the
 * e-invoice activity returns with isPrintDirectly true, every checkout record is printed, just as
 * the print button does.
 */
package app.ui.model

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.crm.model.InvoiceRequestModel
import com.fensaren.data.order.model.detail_v2.PayRecord
import com.fensaren.data.order.model.detail_v4.OrderDetailV4
import com.fensaren.data.order.model.detail_v4.ext.transferToV3
import com.fensaren.data.shop.model.isSetupInvoicingInfoConfiguration
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.ui.view.ButtonArrangement
import com.fensaren.module_crm.invoice.contract.InvoiceResultContract
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import app.eventflow.ToastState
import app.settings.ShopSettingsState
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import ui.common.commonDialog
import app.tabs.CommonButton
import kotlinx.coroutines.launch

/**
 * Derives each button's visibility from the order and view-model values on every recomposition.
 * For example, a "PAID" order in owner mode, with enable_refund and canRefund both true,
 * e-invoicing enabled and no invoice status, shows all four buttons, while a "CANCELLED" order
 * never shows the print button.
 */
@Composable
fun DrawerFooter(orderDetail: OrderDetailV4) {
    val viewModel = viewModel<OrderDetailViewModel>()
    val operationViewModel = viewModel<OrderOperationViewModel>()
    val coroutineScope = rememberCoroutineScope()
    // Drives the voided-invoice dialog. remember keeps the flag across recompositions, but it
    // resets if the composable leaves composition.
    val isVoidedDialogShown = remember { mutableStateOf(false) }
    // The result can be null, as when the activity returns nothing, so the check is on == true.
    // Only an explicit isPrintDirectly triggers printing.
    val eInvoiceResultLauncher = rememberLauncherForActivityResult(
        contract = InvoiceResultContract()
    ) { result ->
        if (result?.isPrintDirectly == true) {
            val order = orderDetail
            operationViewModel.printAllCheckoutRecord(
                orderId = order.order_id,
                payRecords = order.bill_list?.map {
                    // A bill without a checkout_record_id still yields a PayRecord, with an empty
                    // id. If bill_list is null, payRecords is passed as null.
                    PayRecord(
                        checkoutRecordId = it.checkout_record_id ?: "",
                    )
                },
            )
        }
    }

    // The e-invoice button is hidden as soon as invoice_info.status holds any non-empty value, so
    // it is offered only for a paid order that has no invoice state yet.
    DrawerFooterContent(
        showSMSReceipt = orderDetail.status == "PAID" && ShopSettingsState.isOwnerMode(),
        showPrintReceipt = orderDetail.status != "CANCELLED",
        showRefund = (orderDetail.flag?.enable_refund == true) &&
                viewModel.canRefund.value,
        showEInvoice = orderDetail.status == "PAID" &&
                viewModel.eInvoiceSetting.value?.invoicing_configuration?.enable == true &&
                orderDetail.invoice_info?.status.isNullOrEmpty(),
        onSMSReceiptClick = {
            operationViewModel.loadOrderDetail(viewModel.currentOrderDetail)
        },
        onPrintReceiptClick = {
            val order = orderDetail
            operationViewModel.printAllCheckoutRecord(
                orderId = order.order_id,
                payRecords = order.bill_list?.map {
                    // This mirrors the mapping in the launcher callback above, so a change to one
                    // should be made to the other.
                    PayRecord(
                        checkoutRecordId = it.checkout_record_id ?: "",
                    )
                },
            )
        },
        onRefundClick = {
            val order = orderDetail
            if (order.invoice_info?.status == "voided") {
                // The refund is deferred: the dialog's confirm handler runs the same shift check
                // as the else branch.
                isVoidedDialogShown.value = true
            } else {
                // checkOnGoingShift takes the V3 form of the order, so the order is converted with
                // transferToV3 first.
                operationViewModel.checkOnGoingShift(order.transferToV3())
            }
        },
        onEInvoiceClick = {
            coroutineScope.launch {
                // The event is emitted before the activity is launched. Because emit suspends, the
                // launch waits until the emit call returns.
                ToastState.eventFlow.emit(EventModel("main_event_reset_first_resume"))
                // The request carries the configured platform and invoice status. show is null
                // when no e-invoice setting has loaded.
                eInvoiceResultLauncher.launch(
                    InvoiceRequestModel(
                        invoicePlatform = viewModel.eInvoiceSetting.value?.platform,
                        orderId = orderDetail.order_id,
                        invoiceStatus = orderDetail.invoice_info?.status,
                        userId = orderDetail.customer?.user_id,
                        sourceType = "dishesOrder",
                        show = viewModel.eInvoiceSetting.value?.isSetupInvoicingInfoConfiguration(),
                    )
                )
            }
        },
    )

    // The dialog is composed on every pass and shown only while the flag is true. Confirming
    // clears the flag and then proceeds with the refund, while dismissing only clears it.
    commonDialog(
        showDialog = isVoidedDialogShown.value,
        message = stringResource(R.string.e_invoice_invoice_refund_tips),
        confirmText = stringResource(R.string.common_ok),
        buttonArrangement = ButtonArrangement.Single,
        onConfirmClick = {
            isVoidedDialogShown.value = false
            val order = orderDetail
            operationViewModel.checkOnGoingShift(order.transferToV3())
        },
        onDismissClick = {
            isVoidedDialogShown.value = false
        }
    )
}

/**
 * Every flag defaults to false and every callback to null, so a bare call renders only the tip
 * text, and a shown button with a null callback does nothing when clicked.
 */
@Composable
fun DrawerFooterContent(
    showSMSReceipt: Boolean = false,
    showPrintReceipt: Boolean = false,
    showRefund: Boolean = false,
    showEInvoice: Boolean = false,
    onSMSReceiptClick: (() -> Unit)? = null,
    onPrintReceiptClick: (() -> Unit)? = null,
    onRefundClick: (() -> Unit)? = null,
    onEInvoiceClick: (() -> Unit)? = null,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the tip all the leftover width, which pushes the buttons to the end of
        // the row. The buttons keep a fixed order: SMS, print, refund, e-invoice.
        Text(
            text = stringResource(R.string.order_total_include_tips),
            modifier = Modifier
                .padding(start = 16.dp)
                .weight(1f),
            style = AppTypography.tips().copy(color = AppColors.tipsText()),
        )
        if (showSMSReceipt) {
            // All four buttons share the same shape: at least 160dp wide, 40dp high, clipped to
            // the button shape, with white text. Only the container colour, icon, label and
            // callback differ.
            CommonButton(
                containerColor = AppColors.primaryButton(),
                modifier = Modifier
                    .widthIn(min = 160.dp)
                    .height(40.dp)
                    .clip(AppShapes.button()),
                leftIcon = painterResource(id = R.drawable.ic_sms_receipt),
                leftText = stringResource(R.string.sms_sms_receipt),
                textStyle = AppTypography.button().copy(color = Color.White),
                contentPadding = PaddingValues(horizontal = 16.dp),
                paddingBetweenIconAndText = 8.dp,
                onClick = { onSMSReceiptClick?.invoke() },
            )
        }

        if (showPrintReceipt) {
            CommonButton(
                containerColor = AppColors.primaryButton(),
                modifier = Modifier
                    .widthIn(min = 160.dp)
                    .height(40.dp)
                    .clip(AppShapes.button()),
                leftIcon = painterResource(id = R.drawable.ic_print_receipt),
                leftText = stringResource(R.string.print_receipt),
                textStyle = AppTypography.button().copy(color = Color.White),
                contentPadding = PaddingValues(horizontal = 16.dp),
                paddingBetweenIconAndText = 8.dp,
                onClick = { onPrintReceiptClick?.invoke() },
            )
        }

        // The refund button uses the dedicated refund colour rather than the primary one.
        if (showRefund) {
            CommonButton(
                containerColor = AppColors.refundButton(),
                modifier = Modifier
                    .widthIn(min = 160.dp)
                    .height(40.dp)
                    .clip(AppShapes.button()),
                leftIcon = painterResource(id = R.drawable.ic_refund),
                leftText = stringResource(R.string.bill_number_refund),
                textStyle = AppTypography.button().copy(color = Color.White),
                contentPadding = PaddingValues(horizontal = 16.dp),
                paddingBetweenIconAndText = 8.dp,
                onClick = { onRefundClick?.invoke() },
            )
        }
        // The e-invoice button has its own invoice colour and appears last in the row.
        if (showEInvoice) {
            CommonButton(
                containerColor = AppColors.invoiceButton(),
                modifier = Modifier
                    .widthIn(min = 160.dp)
                    .height(40.dp)
                    .clip(AppShapes.button()),
                leftIcon = painterResource(id = R.drawable.ic_e_invoice),
                leftText = stringResource(R.string.e_invoice_e_invoice),
                textStyle = AppTypography.button().copy(color = Color.White),
                contentPadding = PaddingValues(horizontal = 16.dp),
                paddingBetweenIconAndText = 8.dp,
                onClick = { onEInvoiceClick?.invoke() },
            )
        }
    }
}
