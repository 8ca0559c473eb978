/*
 * Shows a full-width refund dialog while the shared order view model reports processing. A step
 * counter selects the reason, method or confirmation screen, and each screen receives that
 * counter. Dismissing the dialog clears the processing flag, which removes the dialog.
 */
package app.orderlist.refund

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel

@Composable
fun OrderRefundDialogView() {
    // The view model is scoped to the nearest owner, so composables under that owner share this
    // processing flag.
    val orderViewModel: OrderOperationViewModel = viewModel()
    val isProcessing = orderViewModel.isProcessing
    if (isProcessing) {
        // Current step of the refund flow
        val state = remember { mutableStateOf(0) }
        Dialog(
            onDismissRequest = { orderViewModel.isProcessing = false },
            properties = DialogProperties(
                usePlatformDefaultWidth = false
            )
        ) {
            // A step other than 0, 1 or 2 leaves the dialog empty.
            when (state.value) {
                0 -> {
                    RefundReasonView(state)
                }

                1 -> {
                    RefundMethodView(state)
                }

                2 -> {
                    RefundConfirmDialog(state)
                }
            }
        }
    }
}
