/*
 * Renders an order's cancellation panel: a title above four label/value rows for total amount,
 * server, reason and cancel time, spaced 12 dp apart. When the cancel info is null, nothing is
 * emitted.
 */
package app.orderlist.cancelinfo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.format.TimezoneDateManager
import app.order.text.PriceFormatter
import com.fensaren.module_order_list.common.model.CancelInfoVO

@Composable
internal fun cancelInfoView(
    cancelInfo: CancelInfoVO?,
) {
    if (cancelInfo == null) return

    Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        CommonOrderPanelTitle(stringResource(com.fensaren.module_order_list.R.string.cancel_info))
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            CommonOrderDetailRow(
                stringResource(com.fensaren.module_order_list.R.string.total_amount),
                PriceFormatter.formatPrice(cancelInfo.totalAmount),
            )
            CommonOrderDetailRow(
                stringResource(com.fensaren.module_order_list.R.string.server),
                cancelInfo.server,
            )
            // The reason's text form is shown as a dash only when that text is empty.
            CommonOrderDetailRow(
                stringResource(com.fensaren.module_order_list.R.string.cancel_reason),
                cancelInfo.reason.toString().ifEmpty { "-" },
            )
            // A null cancel time passes null as the row value. Otherwise the value is converted to
            // Long and formatted with the pattern yyyy-MM-dd HH:mm.
            CommonOrderDetailRow(
                stringResource(com.fensaren.module_order_list.R.string.delivery_detail_cancel_time),
                cancelInfo.cancelTime?.let { TimezoneDateManager.formatMillis(it.toLong(), "yyyy-MM-dd HH:mm") },
            )
        }
    }
}
