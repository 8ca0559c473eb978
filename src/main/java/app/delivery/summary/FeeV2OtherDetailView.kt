/*
 * Renders the payment and order-information part of a delivery order detail screen from the order
 * held in DeliveryOrderDetailViewModel's orderDetailState. Nothing is drawn while that state is
 * null. The first section lists fee rows in a fixed order: product subtotal, coupon, service and
 * extra fees, commissions, delivery and packing fees, taxes, rounding, total, then each payment
 * and any change. The second section shows delivery method, order IDs, payment channels,
 * timestamps and who ordered or cancelled. A record-fee block is added at the end only when the
 * order's payment platform passes PaymentChannels.isSupportedChannel.
 */
package app.delivery.summary

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.delivery.orderstatus.deliveryMethodLabel
import app.common.util.PriceFormatter
import app.format.TimezoneDateManager
import app.pricing.PaymentChannels
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import fee.FeeType
import fee.appendRateLabel
import fee.serviceFeeNoTaxRateLabel
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonDashDivider
import kotlin.math.abs

@Composable
fun FeeV2OtherDetailView() {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so this view
    // reads the same order detail as other composables under that owner.
    val viewModel = viewModel<DeliveryOrderDetailViewModel>()
    // The value is read once per composition, and every row below comes from this single snapshot,
    // named it.
    viewModel.orderDetailState.value?.let {
        Column(
            modifier = Modifier.Companion
                .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Companion.Start
        ) {
            Column(
                modifier = Modifier.Companion
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Companion.Start
            ) {
                CommonDashDivider()
                Text(
                    stringResource(R.string.payment_info),
                    style = AppTypography.sectionTitleStyle().copy(color = AppColors2.headingTextColor())
                )
                // The pre-tax dish subtotal is always shown, even when it is zero.
                DishItemView(
                    stringResource(R.string.new_fee_product_amount),
                    PriceFormatter.formatWithCurrency(
                        it.fare.dishes_total_pre_tax
                    )
                )
                // The coupon row is hidden at zero. The em dash marks it as a deduction, while the
                // amount is formatted as stored, with no sign change.
                if (it.fare.coupon_amount != 0L) {
                    DishItemView(
                        stringResource(R.string.print_coupon),
                        "— ${PriceFormatter.formatWithCurrency(it.fare.coupon_amount)}"
                    )
                }
                // A null service fee, or one with a null or non-positive amount, produces no row.
                // A missing cal_method makes the label rate 0.0.
                it.fare.service_fee?.let { fee ->
                    if ((fee.amount ?: 0L) > 0) {
                        val percent = fee.cal_method?.value?.toDouble() ?: 0.0
                        DishItemView(
                            serviceFeeNoTaxRateLabel(percent),
                            PriceFormatter.formatWithCurrency(fee.amount ?: 0L)
                        )
                    }
                }
                // Extra fees are listed whatever their amount, zero included. Fixed-amount fees
                // pass a rate of 0.0, and others pass calculateMethod.value as the rate. For
                // example, a non-fixed fee with value 10 is labelled through appendRateLabel(name,
                // 10.0).
                it.fare.extra_fee_list?.forEach { item ->
                    val percent = if (item.calculateMethod.taken_type == FeeType.fixedAmountType) {
                        0.0
                    } else {
                        item.calculateMethod.value.toDouble()
                    }
                    DishItemView(
                        appendRateLabel(item.name, percent),
                        PriceFormatter.formatWithCurrency(item.amount)
                    )
                }
                // Only commissions with a strictly positive amount are listed.
                it.fare.commission_fee_list?.forEach { item ->
                    if (item.amount > 0L) {
                        DishItemView(
                            item.name,
                            PriceFormatter.formatWithCurrency(item.amount)
                        )
                    }
                }
                // The delivery and packing rows are hidden only at exactly zero, so a negative fee
                // would still appear.
                if (it.fare.delivery_fee != 0L) {
                    DishItemView(
                        stringResource(R.string.print_delivery_fee),
                        PriceFormatter.formatWithCurrency(it.fare.delivery_fee)
                    )
                }
                if (it.fare.package_fee != 0L) {
                    DishItemView(
                        stringResource(R.string.print_packing_fee),
                        PriceFormatter.formatWithCurrency(it.fare.package_fee)
                    )
                }
                // A tax with a null or non-positive amount is skipped. This check is what
                // guarantees that the amount!! below is non-null.
                it.fare.taxes?.forEach { item ->
                    if ((item.amount ?: 0) > 0L) {
                        val itemName = item.nameWithRate
                        DishItemView(
                            itemName,
                            PriceFormatter.formatWithCurrency(item.amount!!)
                        )
                    }
                }
                // A positive round_down_total is shown as a deduction, for example 30 becomes "— "
                // plus the formatted 30. A negative one is shown as an addition, for example -20
                // becomes "+ " plus the formatted 20. abs keeps the formatted number unsigned in
                // both cases.
                if (it.fare.round_down_total != 0L) {
                    DishItemView(
                        stringResource(R.string.common_round_down) + stringResource(R.string.common_total),
                        "${if (it.fare.round_down_total > 0) "—" else "+"} ${
                            PriceFormatter.formatWithCurrency(
                                abs(it.fare.round_down_total)
                            )
                        }"
                    )
                }
                // The total row is always shown, taken from fare.totalPrice rather than summed
                // from the rows above.
                DishItemView(
                    stringResource(R.string.print_total_amount),
                    PriceFormatter.formatWithCurrency(it.fare.totalPrice)
                )
                // Each payment is labelled by platform, falling back to method and then an empty
                // string. Each payment is expected to carry an amount, because amount!! throws on
                // null.
                it.paymentList?.forEach { item ->
                    DishItemView(
                        PaymentChannels.getPayChannelLabel(
                            item.platform ?: item.method ?: "",
                            item.method,
                            item.external_channel
                        ),
                        PriceFormatter.formatWithCurrency(item.amount!!),
                        style = AppTypography.rowTextStyle().copy(
                            color = AppColors2.headingTextColor()
                        )
                    )
                }
                // Change is shown when non-zero and is prefixed with a plain hyphen, unlike the em
                // dash used for deductions above.
                if (it.fare.change_total != 0L) {
                    DishItemView(
                        stringResource(R.string.print_change),
                        "- ${PriceFormatter.formatWithCurrency(it.fare.change_total)}",
                        style = AppTypography.rowTextStyle().copy(
                            color = AppColors2.headingTextColor()
                        )
                    )
                }
            }
            // The order-information section uses the same padding and spacing as the payment
            // section, and its own divider separates the two.
            Column(
                modifier = Modifier.Companion
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Companion.Start
            ) {
                CommonDashDivider()
                Text(
                    stringResource(R.string.delivery_detail_order_info),
                    style = AppTypography.sectionTitleStyle().copy(color = AppColors2.headingTextColor())
                )
                DishItemView(
                    stringResource(R.string.delivery_detail_delivery_method),
                    deliveryMethodLabel(it.deliveryMethod),
                    style = AppTypography.rowTextStyle().copy(
                        color = AppColors2.detailTextColor()
                    )
                )
                // The platform order ID row is hidden when that ID is an empty string.
                if (it.platformOrderId.isNotEmpty()) {
                    OrderIDView(
                        stringResource(R.string.delivery_detail_platform_order_id),
                        it.platformOrderId
                    )
                }
                // The order's own ID is always shown, and "TILLPOINT" is passed as the format
                // argument of the label resource.
                OrderIDView(
                    stringResource(R.string.delivery_detail_op_order_id, "TILLPOINT"),
                    it.orderId
                )
                // Comma-separated channel labels; the trailing comma is dropped when shown
                var paymentString = ""
                // This uses the same label fallback as the payment rows above. For example,
                // payments labelled A and B build "A,B,", which is shown as "A,B".
                it.paymentList?.forEach { item ->
                    paymentString = "${paymentString}${
                        PaymentChannels.getPayChannelLabel(
                            item.platform ?: item.method ?: "",
                            item.method,
                            item.external_channel
                        )
                    },"
                }
                // With a null or empty payment list the string stays empty, so no payment-method
                // row is drawn.
                if (paymentString.isNotEmpty()) {
                    DishItemView(
                        stringResource(R.string.print_payment_method),
                        paymentString.dropLast(1),
                        style = AppTypography.rowTextStyle().copy(
                            color = AppColors2.detailTextColor()
                        )
                    )
                }
                // Order time is required and passed directly, while the optional timestamps below
                // go through toLong(). All of them use the pattern "yyyy MM-dd HH:mm".
                DishItemView(
                    stringResource(R.string.delivery_detail_order_time),
                    TimezoneDateManager.formatMillis(it.times.orderAt, "yyyy MM-dd HH:mm"),
                    style = AppTypography.rowTextStyle().copy(
                        color = AppColors2.detailTextColor()
                    )
                )
                // Ready, delivered and cancelled times each add a row only when present, and they
                // always appear in this order.
                it.times.readyAt?.let { time ->
                    DishItemView(
                        stringResource(
                            R.string
                                .delivery_detail_ready_time
                        ),
                        TimezoneDateManager.formatMillis(
                            time.toLong(),
                            "yyyy MM-dd HH:mm"
                        ),
                        style = AppTypography.rowTextStyle().copy(
                            color = AppColors2.detailTextColor()
                        )
                    )
                }
                it.times.deliveredAt?.let { time ->
                    DishItemView(
                        stringResource(R.string.delivery_detail_delivery_time),
                        TimezoneDateManager.formatMillis(
                            time.toLong(),
                            "yyyy MM-dd HH:mm"
                        ),
                        style = AppTypography.rowTextStyle().copy(
                            color = AppColors2.detailTextColor()
                        )
                    )
                }
                it.times.cancelledAt?.let { time ->
                    DishItemView(
                        stringResource(R.string.delivery_detail_cancel_time),
                        TimezoneDateManager.formatMillis(
                            time.toLong(),
                            "yyyy MM-dd HH:mm"
                        ),
                        style = AppTypography.rowTextStyle().copy(
                            color = AppColors2.detailTextColor()
                        )
                    )
                }
                // For veltalia and shopeefood orders this row shows the generic customer label
                // instead of order_by. Other platforms show order_by, or an empty string when it
                // is null.
                DishItemView(
                    stringResource(R.string.delivery_detail_order_by),
                    if (it.platform == "veltalia" || it.platform == "shopeefood") {
                        // This is a fixed resource label, not the customer's actual name.
                        stringResource(R.string.delivery_detail_customer)
                    } else {
                        it.order_by ?: ""
                    },
                    style = AppTypography.rowTextStyle().copy(
                        color = AppColors2.detailTextColor()
                    )
                )
                // A blank cancelBy is treated like null. Because the check fails for null, the !!
                // below holds.
                if (!it.cancelBy.isNullOrBlank()) {
                    DishItemView(
                        stringResource(R.string.delivery_detail_cancelled_by),
                        it.cancelBy!!,
                        style = AppTypography.rowTextStyle().copy(
                            color = AppColors2.detailTextColor()
                        )
                    )
                }
            }
            // Inside the let, it is the platform string passed to isSupportedChannel. The call's
            // argument, outside the lambda, is the order snapshot. A null payment or platform
            // gives null, which fails the == true test.
            if (it.payment?.platform?.let { PaymentChannels.isSupportedChannel(it) } == true) {
                RecordFeeInfoViewV1(orderInfo = it)
            }
        }
    }
}
