/*
 * Shows the accept/reject bar under the selected delivery order, or nothing when no order is
 * selected. The detail view model supplies the order, and the list view model turns its status and
 * delivery method into the confirm label. Reject clears the remark and opens the cancel dialog.
 * Confirm either opens checkout or asks the list model to move the order to its next step, passing
 * the optional callbacks along.
 */
package delivery.detail.ui

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import checkout.navigation.CheckoutRouter
import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel

@Composable
fun CalriLioDeliveryOrderBottomView(
    onPinVerified: (() -> Unit)? = null,
    onPinRejected: (() -> Unit)? = null
) {
    val model = viewModel<DeliveryOrderDetailViewModel>()
    val listModel = viewModel<DeliveryOrderListViewModel>()
    val data: DeliveryOrderDetailModel? = model.orderDetailState.value

    if (data != null) {
        val labelRes = listModel.getOrderStatusLabelRes(data.status, data.deliveryMethod)
        // A label of 0 or below means the bar is not drawn at all.
        if (labelRes > 0) {
            ToAcceptBottomView(
                onCancel = {
                    // The cancel dialog reads the order id from orderDetailState.
                    model.remarkState.value = ""
                    model.setCancelUpcomingDialogShown(true)
                },
                onConfirm = {
                    // Cash-on-delivery orders that are ready for pickup or out for delivery go to checkout
                    if ((data.status == "ready" && data.deliveryMethod == "self_pick_up" || data.status == "out_of_delivery") && data.is_cod == true) {
                        // Because && binds tighter than ||, the test reads (ready and
                        // self_pick_up) or out_of_delivery, and only then needs is_cod to be true.
                        // For example, out_of_delivery with is_cod true opens checkout, while
                        // ready with a delivery method other than self_pick_up takes the next-step
                        // path. A null is_cod fails the == true check and also goes to the next
                        // step.
                        CheckoutRouter.openCheckout(data.orderId, false)
                    } else {
                        // These callbacks are null when the caller passes none, as
                        // DeliveryOrderDetailView does.
                        listModel.calriLioDeliveryOrderNextStep(
                            orderId = data.orderId,
                            status = data.status,
                            deliveryMethod = data.deliveryMethod,
                            onSuccess = onPinVerified,
                            onFailure = onPinRejected
                        )
                    }
                },
                cancelText = R.string.common_reject,
                confirmText = labelRes
            )
        }
    }
}
