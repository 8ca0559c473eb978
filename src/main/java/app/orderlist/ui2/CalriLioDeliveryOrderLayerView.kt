/*
 * Draws the overlay layer for the delivery order list from state on the view model: a set-ready
 * confirmation dialog, a loading view while isSubmitting is true, a cancel-order dialog and two
 * cancel-check dialogs. Confirming the ready dialog hides it before calling
 * setOrderReadyImpl(false).
 */
package app.orderlist.ui2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import accept.dialog.SetOrderReadyDialog
import app.eventflow.ToastState
import cancelorder.dialog.CancelOrderDialog
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel
import kotlinx.coroutines.launch
import ui.common.CommonLoadingView

/**
 * PIN 浮层
 */
@Composable
fun CalriLioDeliveryOrderLayerView(
    viewModel: DeliveryOrderListViewModel,
    onRefresh: (() -> Unit)? = null
) {
    // This scope belongs to the composition, so work launched in it is cancelled when this layer
    // leaves the screen.
    val scope = rememberCoroutineScope()
    SetOrderReadyDialog(
        show = viewModel.isShowingDialog,
        onDismissRequest = { viewModel.isShowingDialog = false },
        onConfirm = {
            viewModel.isShowingDialog = false
            viewModel.setOrderReadyImpl(false)
        })
    if (viewModel.isSubmitting) {
        CommonLoadingView()
    }

    CancelOrderDialog {
        // emit is a suspending call, so it runs in a coroutine. onRefresh runs first, then the
        // refresh event goes out on the shared event flow.
        scope.launch {
            onRefresh?.invoke()
            ToastState.eventFlow.emit(EventModel("main_event_refresh_order"))
        }
    }

    CheckCancelPermissionDialog(viewModel.cancelDialogState, viewModel)
    CheckCancelOrderDetailDialog(viewModel.pinDialogState, viewModel)
}
