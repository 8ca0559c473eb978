/*
 * Renders two GattSession.DetailItem entries in a Column for cancelling an order, reading
 * everything from one OrderDetailViewModel. The first shows the unpaid fare total and, when
 * tapped, raises remarkState. The second shows cancelReasonKey under the reason label.
 */
package app.order.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.module_checkout.R
import com.fensaren.module_common.utils.PriceFormatter
import com.fensaren.module_order.orderDetail.OrderDetailViewModel

import widget.GattSession

class CancelOrderPermissionContent(private val model: OrderDetailViewModel) {

    @Composable
    fun ColumnScope.Content() {
        // A null detail, fare or unpaid_total falls back to 0, so a formatted zero amount is
        // shown.
        GattSession.DetailItem(
            stringResource(R.string.primission_cancel_order),
            PriceFormatter.formatCurrency((model.orderDetailState.value as OrderDetailModel?)?.fare?.unpaid_total ?: 0),
            onClick = { showCancelPermission(model) },
            padding = 0.dp
        )
        GattSession.DetailItem(
            stringResource(com.fensaren.module_checkout.R.string.permission_reason),
            model.cancelReasonKey
        )
    }

    companion object {
        fun showCancelPermission(orderDetailViewModel: OrderDetailViewModel) {
            orderDetailViewModel.remarkState.value = true
        }
    }
}
