package cancel

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import dialog2.showCancelOrderDialog

/**
 * Cancelling the order shown in the order history's detail (its top bar's cancel opens it through
 * OrderOperationViewModel.showBillDialog): the reason is chosen, then the order is cancelled with it
 * (a manager's PIN is asked for when the staff member may not cancel orders).
 */
@Composable
fun CancelOrderDialog() {
    val orderViewModel = viewModel<OrderDetailViewModel>()
    val operationViewModel = viewModel<OrderOperationViewModel>()
    showCancelOrderDialog(
        isShow = operationViewModel.showBillDialog,
        onConfirmClick = { reason, selected ->
            operationViewModel.cancelOrder(
                orderViewModel.orderDetail3.orderId,
                orderViewModel.orderDetail3,
                selected,
                reason
            )
        }
    )
}
