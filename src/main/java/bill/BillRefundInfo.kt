/*
 * Renders a refund summary panel from a nullable refund record and draws nothing when the record
 * is null. Under a title it shows server, formatted amount, reason and refund time as shared
 * detail rows. Known reason codes become localized text, and other values are shown unchanged.
 */
package bill

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.format.TimezoneDateManager
import app.order.text.PriceFormatter
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.common.model.OrderRefundInfoVO

@Composable
fun BillRefundInfoView(info: OrderRefundInfoVO?) {
    if (info == null) return
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        CommonBillPanelTitle(stringResource(R.string.refund_info))
        CommonBillDetailRow(stringResource(R.string.server), info.server)
        CommonBillDetailRow(
            stringResource(R.string.shift_refund_amount),
            PriceFormatter.formatPrice(info.amount)
        )
        // Three reason codes map to localized strings. Any other value passes through raw, and the
        // row shows a dash if it ends up null.
        CommonBillDetailRow(
            label = stringResource(R.string.order_refund_reason),
            value = when (info.reason) {
                "order_wrong" ->
                    stringResource(R.string.order_refund_order_wrong)

                "service_time_too_long" ->
                    stringResource(R.string.order_refund_serving_too_long)

                "do_not_wanna_eat" ->
                    stringResource(R.string.order_refund_dont_wanna_eat)

                else -> info.reason
            },
        )
        // A null time stays null so the row shows a dash. Otherwise the time is converted to a
        // Long and formatted as milliseconds.
        CommonBillDetailRow(
            label = stringResource(R.string.bill_number_refund_time),
            value = info.time?.let {
                // The pattern gives a year-month-day date followed by 24-hour time to the minute.
                TimezoneDateManager.formatMillis(it.toLong(), "yyyy-MM-dd HH:mm")
            },
        )
    }
}
