package drawer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.orderlist.cancelinfo.CommonOrderDetailRow
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v4.OrderDetailV4
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import section.OrderBasicInfoSection
import section.OrderFareSection
import section.OrderItemsSection
import section.OrderPaymentSection
import ui.common.CommonDrawer

/**
 * An in-store order's whole detail in a drawer over the order history (opened from the detail
 * panel's bottom bar, closed by its back or close button or a tap beside it). [getOrderDetail] is
 * read when the drawer draws, so it shows the order as last loaded; the sub orders of a v4 order
 * ([orderDetailV4]) are listed with their states.
 */
@Composable
fun OrderDetailDrawer(
    isShow: Boolean,
    getOrderDetail: () -> OrderDetailModel,
    orderDetailV4: OrderDetailV4,
) {
    val orderViewModel = viewModel<OrderDetailViewModel>()
    CommonDrawer(
        isOpen = isShow,
        onDismissRequest = { orderViewModel.getShowDetailDrawer().value = false },
        title = stringResource(R.string.order_detail),
    ) {
        val orderDetail = getOrderDetail()
        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            OrderBasicInfoSection(orderDetail)
            orderDetailV4.sub_order_list.orEmpty().forEach { subOrder ->
                CommonOrderDetailRow(subOrder.id.orEmpty(), subOrder.status.orEmpty())
            }
            OrderItemsSection(orderDetail)
            OrderFareSection(orderDetail)
            OrderPaymentSection(orderDetail)
        }
    }
}
