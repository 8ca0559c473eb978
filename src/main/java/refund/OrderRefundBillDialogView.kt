/*
 * Composes the multi-step refund dialog. It draws nothing unless the view model marks the dialog
 * as shown. It keeps the current step in remembered state and passes that state to each step view,
 * so any step can move the flow. While orderStartTime holds a value, it also shows an amount input
 * dialog on top. Both of that dialog's callbacks clear orderStartTime, which removes the overlay
 * on the next recomposition.
 */
package refund

import amountinput.AmountInputDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.order.model.detail_v2.ext.hasMoreBill
import com.fensaren.module_order_list.detail.ui.view.dialogView.refund_bill.RefundBillSelectDishView
import com.fensaren.module_order_list.detail.ui.view.dialogView.refund_bill.RefundBillSelectView
import com.fensaren.module_order_list.detail.ui.view.dialogView.refund_bill.RefundBillConfirmView
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import util.isTrue
@Composable
fun OrderRefundBillDialogView() {
    val viewModel = viewModel<OrderOperationViewModel>()
    // Because this return comes before remember, the step state is dropped while the dialog is
    // hidden and is worked out again each time it reopens.
    if (!viewModel.isRefundDialogShown) return
    // Start on page 0 when the order has more than one bill, otherwise on page 1
    val currentPage = remember {
        val hasMoreBill = viewModel.orderDetailModel?.hasMoreBill()
        mutableStateOf(if (hasMoreBill.isTrue()) 0 else 1)
    }
    // currentPage selects which step of the refund flow is shown
    when (currentPage.value) {
        0 -> {
            RefundBillSelectView(currentPage)
        }

        1 -> {
            RefundBillMethodSelectView(currentPage)
        }

        2 -> {
            RefundBillSelectDishView(currentPage)
        }

        3 -> {
            RefundBillConfirmView(currentPage)
        }

        4 -> {
            RefundBillReasonSelectView(currentStep = currentPage)
        }
    }
    // orderEndTime sets the upper limit of the input. On done, the entered value is passed once to
    // onCountdownTick, and then the callback and orderStartTime are both cleared, so a dismiss and
    // a confirm end in the same state.
    if (viewModel.orderStartTime.value != null)
        AmountInputDialog(
            initialValue = viewModel.orderStartTime.value,
            maxValue = viewModel.orderEndTime.value,
            onDoneClick = {
                viewModel.onCountdownTick?.invoke(it)
                viewModel.onCountdownTick = null
                viewModel.orderStartTime.value = null
            },
            onDismiss = {
                viewModel.onCountdownTick = null
                viewModel.orderStartTime.value = null
            }
        )
}
