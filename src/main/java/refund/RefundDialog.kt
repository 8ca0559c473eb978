package refund

import androidx.compose.runtime.Composable
import app.orderlist.refund.OrderRefundDialogView

/**
 * The refund of an order from its detail (OrderOperationViewModel.refundOrder opens it): the
 * whole-order refund's steps (reason, method, confirm).
 */
@Composable
fun RefundDialog() {
    OrderRefundDialogView()
}
