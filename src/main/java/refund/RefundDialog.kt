package refund

import androidx.compose.runtime.Composable
import app.orderlist.refund.OrderRefundDialogView

/**
 * The refund of an order from its detail (OrderOperationViewModel.refundOrder opens it): the
 * whole-order refund's steps (reason, method, confirm), or for an order paid in bills the bill
 * refund's steps and their result, or the server's refusal.
 */
@Composable
fun RefundDialog() {
    OrderRefundDialogView()
    OrderRefundBillDialogView()
    RefundSuccessBillView()
    RefundFailedBillView()
}
