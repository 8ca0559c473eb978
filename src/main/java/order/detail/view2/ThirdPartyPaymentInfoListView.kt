/*
 * Renders one block per third-party payment record. Each block holds a dashed divider, an optional
 * platform header, the channel label with the paid amount, an optional deduction-channel row, the
 * payment time and the transaction ID. Rows within a block are spaced 16dp apart, and an empty
 * list renders nothing.
 */
package order.detail.view2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import app.common.util.PriceFormatter
import app.common.util.StringResourceUtils
import app.format.TimezoneDateManager
import app.pricing.PaymentChannels
import com.fensaren.data.order.model.detail_v2.ThirdPartyPaymentInfoList
import com.fensaren.module_order_list.R
import ext.orFalse
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonDashDivider

@Composable
fun ThirdPartyPaymentInfoListView(paymentInfoList: List<ThirdPartyPaymentInfoList>) {
    paymentInfoList.forEach { paymentInfo ->
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            CommonDashDivider()
            // The header appears only when platform is non-null and non-empty. Its right side is
            // an empty string, so only the translated label shows.
            paymentInfo.platform?.let {
                if (it.isNotEmpty()) {
                    PaymentItemView(
                        left = StringResourceUtils.getTranslatedString(R.string.third_party_name_pax),
                        right = "",
                        leftStyle = AppTypography.label().copy(color = AppColors2.labelText())
                    )
                }
            }
            // This row is always shown; a null platform is passed to getPayChannelLabel as an
            // empty string, together with the sub-channel and payment form.
            PaymentItemView(
                left = PaymentChannels.getPayChannelLabel(
                    paymentInfo.platform.orEmpty(),
                    paymentInfo.pay_sub_channel,
                    paymentInfo.payment_form
                ),
                right = PriceFormatter.formatWithCurrency(paymentInfo.pay_amount)
            )
            // The chain yields true only for a non-null, non-empty deduction_channel. takeIf turns
            // false into null, so the let block runs only in that case, and the !! reads inside
            // rely on this check.
            paymentInfo.deduction_channel?.isNotEmpty().orFalse().takeIf { it }?.let {
                PaymentItemView(left = StringResourceUtils.getTranslatedString(R.string.rennofen_deduction_channel),
                    right = when (paymentInfo.deduction_channel!!) {
                        "payments_hub", "pax_store" -> StringResourceUtils.getTranslatedString(
                            R.string.pay_channel_name_pax
                        )

                        else -> paymentInfo.deduction_channel!!
                    }
                )
            }
            paymentInfo.let {
                // The pay_at millis are formatted to minute precision with the given pattern, so
                // seconds are dropped.
                PaymentItemView(
                    left = StringResourceUtils.getTranslatedString(R.string.payment_time),
                    right = TimezoneDateManager.formatMillis(
                        millis = it.pay_at,
                        pattern = "yyyy-MM-dd HH:mm"
                    ),
                    rightStyle = AppTypography.body().copy(color = AppColors2.valueText())
                )
            }
            // A null payment_id is shown as an empty string rather than hiding the row.
            OrderIDView(
                StringResourceUtils.getTranslatedString(R.string.rennofen_transaction_number),
                paymentInfo.payment_id.orEmpty()
            )
        }
    }
}
