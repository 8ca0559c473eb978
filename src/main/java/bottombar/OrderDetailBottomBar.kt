package bottombar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.ui.view.ButtonSize
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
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
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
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
