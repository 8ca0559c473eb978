package bottombar

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.ui.view.ButtonSize
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import flowlayout.FlowLayout
import ui.common.SecondaryActionButton

/**
 * The foot of an in-store order's detail panel: the order's whole detail (the drawer), its checkout
 * records, and, for an order paid in bills, entering tips on its paid transactions and sending a
 * bill's receipt by SMS.
 */
@Composable
fun OrderDetailBottomBar() {
    val orderViewModel = viewModel<OrderDetailViewModel>()
    val operationViewModel = viewModel<OrderOperationViewModel>()
    val hasBills = !orderViewModel.orderDetail3.billList.isNullOrEmpty()
    // The buttons wrap onto a second row where the detail panel is too narrow for them all.
    FlowLayout(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        horizontalSpacing = 8.dp,
        verticalSpacing = 8.dp,
    ) {
        SecondaryActionButton(text = stringResource(R.string.order_detail), size = ButtonSize.Small) {
            orderViewModel.getShowDetailDrawer().value = true
        }
        SecondaryActionButton(text = stringResource(R.string.order_checkout_history), size = ButtonSize.Small) {
            orderViewModel.loadCheckoutHistory()
            orderViewModel.getShowHistoryDialog().value = true
        }
        if (hasBills) {
            SecondaryActionButton(text = stringResource(R.string.end_tips_entry), size = ButtonSize.Small) {
                orderViewModel.getShowTipsInput().value = true
            }
            SecondaryActionButton(text = stringResource(R.string.sms_sms_receipt), size = ButtonSize.Small) {
                operationViewModel.getShowSmsReceipt().value = true
            }
        }
    }
}
