package app.delivery.summary

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.common.util.PriceFormatter
import app.pricing.PaymentChannels
import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel

/**
 * What a delivery order was paid with: one line per payment (the order's payment list, or its
 * one payment when it has no list), the channel's name and the amount paid through it.
 */
@Composable
fun RecordFeeInfoViewV1(orderInfo: DeliveryOrderDetailModel) {
    val payments = orderInfo.paymentList?.takeIf { it.isNotEmpty() } ?: listOfNotNull(orderInfo.payment)
    Column(
        modifier = Modifier.padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        payments.forEach { payment ->
            DishItemView(
                PaymentChannels.getPayChannelLabel(payment.platform.orEmpty(), payment.external_channel),
                PriceFormatter.formatWithCurrency(payment.amount ?: 0L)
            )
        }
    }
}
