/*
 * Renders a refund details panel from an OrderRefundInfoVO. It shows a title, then rows for
 * server, refund amount, reason and refund time, stacked with 12dp spacing. Nothing is drawn when
 * the value object is null.
 */
package app.order.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.format.TimezoneDateManager
import app.order.text.PriceFormatter
import app.orderlist.cancelinfo.CommonOrderDetailRow
import app.orderlist.cancelinfo.CommonOrderPanelTitle
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.common.model.OrderRefundInfoVO

@Composable
fun OrderRefundInfoView(
    info: OrderRefundInfoVO?
) {
    // Returning early emits no composable at all, so the caller's layout gets neither an empty
    // panel nor its spacing.
    if (info == null) return
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        CommonOrderPanelTitle(stringResource(R.string.refund_info))
        CommonOrderDetailRow(
            label = stringResource(R.string.server),
            value = info.server
        )
        // The raw amount goes through PriceFormatter, so currency display rules live in one shared
        // place.
        CommonOrderDetailRow(
            label = stringResource(R.string.shift_refund_amount),
            value = PriceFormatter.formatPrice(info.amount)
        )
        // Known reason keys are localized; any other reason is shown as-is
        val reasonText = when (info.reason) {
            "order_wrong" -> stringResource(R.string.order_refund_order_wrong)
            "service_time_too_long" -> stringResource(R.string.order_refund_serving_too_long)
            "do_not_wanna_eat" -> stringResource(R.string.order_refund_dont_wanna_eat)
            else -> info.reason
        }
        // For example, a reason of "order_wrong" shows the localized text, while an unknown reason
        // such as a free-text note appears exactly as stored.
        CommonOrderDetailRow(
            label = stringResource(R.string.order_refund_reason),
            value = reasonText
        )
        // The time is converted with toLong() and treated as epoch milliseconds, then shown to
        // minute precision. A null time passes null as the row value instead of a formatted
        // string.
        CommonOrderDetailRow(
            label = stringResource(R.string.bill_number_refund_time),
            value = info.time?.let { TimezoneDateManager.formatMillis(it.toLong(), "yyyy-MM-dd HH:mm") }
        )
    }
}
