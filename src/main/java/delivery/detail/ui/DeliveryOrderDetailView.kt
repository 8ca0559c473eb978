/*
 * Builds the delivery order detail pane. It draws a vertical divider, then either a placeholder
 * when no order is selected or a scaffold with a title bar, the order content and the action bar.
 * The dialogs are composed after the pane whether or not an order is selected. The print options
 * dialog is opened by a local flag set from the title bar menu. The Uber cancel dialog is driven
 * by the detail model's editable state, and confirming it refreshes the order list through the
 * list model.
 */
package delivery.detail.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.order_detail.ui.DetailContentView
import cancelorder.dialog.CancelPrepareOrderDialog
import cancelorder.dialog.CancelUpcomingOrderDialogView
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel
import dialog2.UberCancelOrderDialog
import feedback.PrinterNotConnectDialog
import printer.dialog.PrintOptionsDialog
import theme.AppColors
import ui.common.EmptyStateView

@Composable
fun DeliveryOrderDetailView() {
    // With no key, viewModel() returns one instance per owner and class, so this is the same
    // instance that CalriLioDeliveryOrderBottomView gets under the same owner.
    val model = viewModel<DeliveryOrderDetailViewModel>()
    val listModel = viewModel<DeliveryOrderListViewModel>()
    // The flag is kept across recompositions, not across configuration changes. It is set by the
    // title bar menu and cleared only by the print dialog's onClose.
    val cancelDialog = remember { mutableStateOf(false) }

    Divider(
        modifier = Modifier
            .fillMaxHeight()
            .width(1.dp),
        color = AppColors.dividerColor()
    )
    // Both branches use a fixed width of 350dp, so the pane keeps the same width whether or not an
    // order is selected.
    if (model.orderDetailState.value == null) {
        EmptyStateView(
            modifier = Modifier
                .fillMaxHeight()
                .width(350.dp),
            iconRes = R.drawable.ic_empty_order,
            text = stringResource(R.string.please_select_an_order)
        )
    } else {
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .width(350.dp)
                .background(Color.White),
            topBar = {
                DeliveryDetailTitleView(
                    onMenuClick = {
                        cancelDialog.value = true
                    },
                    onClickReject = {
                        model.urge()
                    }
                )
            },
            bottomBar = {
                CalriLioDeliveryOrderBottomView()
            }
        ) { innerPadding ->
            DetailContentView(model, innerPadding)
        }
    }

    // These dialogs sit outside the if/else, so they stay composed even when orderDetailState is
    // null.
    PrinterNotConnectDialog(model.printFallbackState)
    CancelUpcomingOrderDialogView()
    CancelPrepareOrderDialog()
    ShopeeRefundView(model.shopeeRefundState)
    DishItemView()
    DebugItem()

    if (cancelDialog.value) {
        // The print callbacks do not clear the flag here; only onClose hides the dialog.
        PrintOptionsDialog(
            onPrintOrder = {
                model.printOrder()
            },
            onPrintTag = {
                model.printTag()
            },
            onClose = {
                cancelDialog.value = false
            }
        )
    }

    // The model's cancelReason goes first and the reason chosen in the dialog goes second. The
    // list refresh runs as the callback of the cancel call. Confirm and dismiss both reset
    // editable, so the dialog closes right away without waiting for that callback.
    if (model.editable.value) {
        UberCancelOrderDialog(
            onConfirm = { cancelReason, optionIndex ->
                model.cancelUberOrder(
                    model.cancelReason,
                    cancelReason,
                    optionIndex, { listModel.refreshOrders() })
                model.editable.value = false
            },
            onDismiss = {
                model.editable.value = false
            }
        )
    }
}
