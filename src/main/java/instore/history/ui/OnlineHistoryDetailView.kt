/*
 * Shows the detail pane for a history order once the shared DeliveryOrderDetailViewModel reports
 * LoadState.Completed. It renders either an empty placeholder or a fixed-width scaffold with a
 * title bar and content, then two refund dialogs. Title bar clicks call into the view model, and
 * the invoice click opens another activity through a result launcher. The dialogs are shown and
 * hidden only by the refundAllowedVisible and refundNotAllowedVisible flags, which their own
 * callbacks reset to false.
 */
package instore.history.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.eventflow.ToastState
import app.order_detail.ui.DetailContentView
import app.order_detail.ui.DetailTitleBarView
import cancelorder.dialog.CancelPrepareOrderDialog
import com.fensaren.data.crm.model.InvoiceRequestModel
import com.fensaren.data.shop.model.isSetupInvoicingInfoConfiguration
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_crm.invoice.contract.InvoiceResultContract
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_order_list.R
import kotlinx.coroutines.launch
import order.unpaid.detail.UnPaidDetailEmptyView
import refund.RefundOrderInfoView
import ui.common.commonDialog
import util.isTrue
@Composable
fun OnlineHistoryDetailView() {
    val orderDetailViewModel = viewModel<DeliveryOrderDetailViewModel>()
    // Until loading completes, this returns before anything is composed, including
    // CancelPrepareOrderDialog and both refund dialogs further down.
    if (orderDetailViewModel.loadState.value != LoadState.Completed) return
    val invoiceLauncher = rememberLauncherForActivityResult(
        contract = InvoiceResultContract()
    ) { result ->
        if (result?.isPrintDirectly.isTrue()) {
            // Printing happens only when the returned result is present and isTrue() holds for its
            // isPrintDirectly flag. Any other outcome of the invoice activity does nothing here.
            orderDetailViewModel.printOrder()
        }
    }
    // A coroutine scope is needed because ToastState.eventFlow.emit is a suspend call and cannot
    // run directly inside a click lambda.
    val coroutineScope = rememberCoroutineScope()
    //未选择订单的情况
    if (orderDetailViewModel.selectedTabIndex.value == -1) {
        UnPaidDetailEmptyView()
    } else {
        // The pane has a fixed width of 348 dp and fills the available height, so it sits beside
        // other content rather than filling the screen.
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .width(348.dp)
                .background(Color.White),
            topBar = {
                DetailTitleBarView(
                    viewModel = orderDetailViewModel,
                    onInvoiceClick = if (!orderDetailViewModel.isInvoicingEnabled()) null else {
                        {
                            // When invoicing is disabled, onInvoiceClick is passed as null instead
                            // of this lambda. Inside the coroutine, the event is emitted before
                            // the launcher starts, so it is sent before the invoice activity
                            // opens.
                            coroutineScope.launch {
                                ToastState.eventFlow.emit(EventModel("main_event_reset_first_resume"))
                                // Every request field is read with safe calls. A missing order,
                                // CRM user, invoice info or e-invoice setting therefore sends null
                                // for that field. order_type is always "dishesOrder".
                                invoiceLauncher.launch(
                                    InvoiceRequestModel(
                                        platform = orderDetailViewModel.eInvoiceSetting.value?.platform,
                                        customer_id = orderDetailViewModel.orderDetailState.value?.crm_user?.user_id,
                                        order_id = orderDetailViewModel.orderDetailState.value?.orderId,
                                        order_type = "dishesOrder",
                                        status = orderDetailViewModel.orderDetailState.value?.invoice_info?.status,
                                        isSetupInvoicingInfoConfiguration = orderDetailViewModel.eInvoiceSetting.value?.isSetupInvoicingInfoConfiguration()
                                    ),
                                )
                            }
                        }
                    },
                    onRefundClick = {
                        orderDetailViewModel.orderDetailState.value?.let { order ->
                            orderDetailViewModel.checkRefundAllowed(order)
                        }
                    },
                    onUrgeClick = {
                        orderDetailViewModel.urge()
                    }
                )
            },
            bottomBar = {},
            content = { padding ->
                DetailContentView(
                    viewModel = orderDetailViewModel,
                    paddingValues = padding
                )
            }
        )
    }
    // This dialog is composed on every completed render, whether or not an order is selected.
    CancelPrepareOrderDialog()
    //退款确认弹窗
    if (orderDetailViewModel.refundAllowedVisible.value) {
        // visible is fixed at true because the enclosing if already gates this dialog. On confirm,
        // the flag is cleared before confirmRefund, so the dialog closes even when there is no
        // current order.
        commonDialog(
            visible = true,
            title = stringResource(R.string.online_refund_refund),
            onConfirm = {
                orderDetailViewModel.refundAllowedVisible.value = false
                orderDetailViewModel.orderDetailState.value?.let { order ->
                    orderDetailViewModel.confirmRefund(order)
                }
            },
            onCancel = {
                orderDetailViewModel.refundAllowedVisible.value = false
            },
            onDismissRequest = {
                orderDetailViewModel.refundAllowedVisible.value = false
            },
            content = {
                orderDetailViewModel.orderDetailState.value?.let { order ->
                    RefundOrderInfoView(order)
                }
            }
        )
    }
    //退款不支持弹框
    if (orderDetailViewModel.refundNotAllowedVisible.value) {
        // All three callbacks only clear the flag, so this dialog informs the user and starts no
        // action.
        commonDialog(
            visible = true,
            title = stringResource(R.string.settlement_confirm_dialog_title),
            message = stringResource(R.string.online_refund_not_support_tips),
            onDismissRequest = {
                orderDetailViewModel.refundNotAllowedVisible.value = false
            },
            onCancel = {
                orderDetailViewModel.refundNotAllowedVisible.value = false
            },
            onConfirm = {
                orderDetailViewModel.refundNotAllowedVisible.value = false
            },
        )
    }
}
