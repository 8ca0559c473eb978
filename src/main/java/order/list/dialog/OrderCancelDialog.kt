/*
 * Composable for a cancel-order confirmation dialog, shown while the operation view model's
 * isRefundLoading flag is true. Confirming cancels the first sub-order of the detail view model's
 * order; confirm, cancel and dismiss all clear the flag.
 */
package order.list.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import ui.common.commonDialog

@Composable
fun OrderCancelDialogView() {
    val viewModel = viewModel<OrderOperationViewModel>()
    // Returning early skips looking up the detail view model, so visible below is always true
    // here.
    if (!viewModel.isRefundLoading) return
    val detailVM = viewModel<OrderDetailViewModel>()
    // On confirm the order id falls back to an empty string when subOrders is null or empty, and
    // it is still passed to cancelSubOrder.
    commonDialog(
        visible = viewModel.isRefundLoading,
        title = stringResource(id = R.string.menu_order_cancel_dialog),
        cancelText = stringResource(id = R.string.common_cancel),
        confirmText = stringResource(id = R.string.common_confirm),
        onConfirm = {
            val orderId = detailVM.orderDetail3.subOrders?.let { it.getOrNull(0) }?.id ?: ""
            viewModel.cancelSubOrder(orderId)
            viewModel.isRefundLoading = false
        },
        onDismissRequest = {
            viewModel.isRefundLoading = false
        },
        onCancel = {
            viewModel.isRefundLoading = false
        }
    )
}
