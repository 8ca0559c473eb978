package history

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.common.util.PriceFormatter
import app.format.TimestampFormatter
import app.orderlist.cancelinfo.CommonOrderDetailRow
import app.pricing.PaymentChannels
import com.fensaren.data.checkout.model.CheckoutHistoryModel
import com.fensaren.module_common.ui.view.ButtonArrangement
import com.fensaren.module_order_list.R
import ui.common.commonDialog

/**
 * The checkout records of an order (its checkout history): when each checkout was made, by whom,
 * for which seat, and what was paid on each channel. Shown while [isShow] is set; closing clears it.
 */
@Composable
fun OrderHistoryDialog(isShow: MutableState<Boolean>, data: List<CheckoutHistoryModel>) {
    if (!isShow.value) return
    commonDialog(
        visible = true,
        title = stringResource(R.string.order_checkout_history),
        arrangement = ButtonArrangement.Single,
        onConfirm = { isShow.value = false },
        onDismissRequest = { isShow.value = false },
        content = {
            Column(
                modifier = Modifier.fillMaxWidth().heightIn(max = 420.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                data.forEach { record ->
                    CommonOrderDetailRow(
                        TimestampFormatter.formatTimestamp(record.create_at),
                        listOfNotNull(record.seat_number?.takeIf { it.isNotEmpty() }, record.operator_info.nickname.takeIf { it.isNotEmpty() })
                            .joinToString(" · "),
                        emphasized = true,
                    )
                    record.payment_info_list.orEmpty().forEach { payment ->
                        val channel = payment.pay_channel.orEmpty()
                        CommonOrderDetailRow(PaymentChannels.getPayChannelLabel(channel, payment.pay_sub_channel, payment.payment_form), PriceFormatter.format(payment.amount))
                    }
                }
            }
        },
    )
}
