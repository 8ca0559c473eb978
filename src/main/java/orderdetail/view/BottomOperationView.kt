/*
 * Shows the countdown view only for orders whose status is "UNPAID" and whose payment method is
 * "online"; for any other order it draws nothing.
 */
package orderdetail.view

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel

@Composable
fun BottomOperationView() {
    val orderDetailViewModel: OrderDetailViewModel = viewModel()
    val orderOperationViewModel: OrderOperationViewModel = viewModel()
    if (orderDetailViewModel.orderDetail3.status == "UNPAID"){
        // A null payment makes the comparison false, so no countdown is started.
        if(orderDetailViewModel.orderDetail3.payment?.payment_method == "online")  {
            // Passes the order's creation time and detail id to the countdown before the view that
            // displays it is composed.
            orderOperationViewModel.startCancelCountdown(orderDetailViewModel.orderDetail3.times.create_at,orderDetailViewModel.orderDetailId)
            OnlineUnpaidCountDownView()
        }
    }
}
