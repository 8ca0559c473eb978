/*
 * Adds the order total, the unpaid total, the payment method, an optional diner count, the order
 * ID, time and "by" rows straight into the caller's layout. It has no container of its own.
 * Whether the diner row appears depends on state in OrderDetailViewModel.
 */
package order.detail.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.PriceFormatter
import app.common.util.StringResourceUtils
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import order.detail.view2.OrderByView
import order.detail.view2.OrderIDView
import order.detail.view2.OrderTimeView
import order.detail.view2.PaymentItemView
import order.detail.view2.PaymentMethodView

@Composable
fun OrderDetailFeeInfoCommonView(orderDetail: OrderDetailModel) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so this view
    // reads the same requiresGuestCount as other views under that owner.
    val vm: OrderDetailViewModel = viewModel()

    PaymentItemView(
        left = StringResourceUtils.getTranslatedString(R.string.total_amount),
        right = PriceFormatter.formatWithCurrency(orderDetail.fare.receivable_total)
    )
    PaymentItemView(
        left = StringResourceUtils.getTranslatedString(R.string.total_unpaid),
        right = PriceFormatter.formatWithCurrency(orderDetail.fare.unpaid_total ?: 0)
    )
    PaymentMethodView(orderDetail)
    if (vm.requiresGuestCount.value) {
        // A null or zero count shows "-", and 4 shows "4".
        val guestCount = orderDetail.quantity?.number_of_diners
        OrderDetailFeeInfoItemView(
            title = stringResource(R.string.seat_order_number_of_diners),
            content = if (guestCount == null || guestCount == 0) "-" else guestCount.toString()
        )
    }
    // A blank order ID (empty or only whitespace) falls back to the first sub-order's id, and to
    // an empty string when there are no sub-orders.
    var orderId = orderDetail.orderId
    if (orderId.isBlank()) {
        orderId = orderDetail.subOrders?.getOrNull(0)?.id ?: ""
    }

    OrderIDView(orderId = orderId)
    OrderTimeView(orderDetail)
    OrderByView(orderDetail)
}
