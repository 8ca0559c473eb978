/*
 * Renders two GattSession.DetailItem entries in a Column for a product cancel permission. The
 * first shows the sub-order index against totalCount and, when tapped, raises courierState on
 * clickModel. The second shows the passed reason text.
 */
package app.order.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.fensaren.module_order.R
import com.fensaren.module_order.orderDetail.OrderDetailViewModel

import widget.GattSession

/**
 * model supplies the displayed index while clickModel receives the tap, so these may be the same
 * view model or different ones.
 */
class ProductPermissionContent(
    private val model: OrderDetailViewModel,
    private val totalCount: String,
    private val clickModel: OrderDetailViewModel,
    private val reason: String
) {

    @Composable
    fun ColumnScope.Content() {
        GattSession.DetailItem(
            stringResource(R.string.permission_cancel_product),
            "${model.subOrderIndex}${stringResource(R.string.permission_items)} / $totalCount",
            onClick = { showProductPermission(clickModel) },
            padding = 0.dp
        )
        GattSession.DetailItem(
            stringResource(com.fensaren.module_checkout.R.string.permission_reason),
            reason
        )
    }

    companion object {
        fun showProductPermission(orderDetailViewModel: OrderDetailViewModel) {
            orderDetailViewModel.courierState.value = true
        }
    }
}
