/*
 * Builds the checkout summary for one CheckoutHistoryModel as a Compose column. CheckOutInfoView
 * runs top to bottom: an optional leading divider, the price breakdown ending in the total, the
 * payment lines with any change, and then OperatorView and one PaymentInfoView card for each
 * payment whose channel is supported. The creation time is formatted once and passed to both
 * helpers, so every place shows the same string. Nothing is remembered between recompositions, and
 * every row is recomputed from the model each time.
 */
package app.checkout.ui2

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.common.util.PriceFormatter
import app.common.util.StringResourceUtils
import app.pricing.PaymentChannels
import app.format.TimezoneDateManager
import com.fensaren.data.checkout.model.CheckoutHistoryModel
import com.fensaren.data.checkout.model.PaymentInfoList
import com.fensaren.data.checkout.model.isFeeV2
import com.fensaren.module_order_list.R
import fee.costWithTaxLabel
import fee.serviceFeeTextFromModel
import util.BooleanUtils
import order.detail.view2.OrderIDView
import order.detail.view2.PaymentItemView
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.CommonDashDivider
import kotlin.math.abs

/**
 * The two padding calls stack: bottom gets 24dp and both sides get 40dp. The outer End alignment
 * has little visible effect because each child fills the full width.
 */
@Composable
fun CheckOutInfoView(
    checkoutModel: CheckoutHistoryModel
) = Column(
    modifier =
        Modifier
            .fillMaxWidth()
            .padding(
                start = 0.dp,
                top = 0.dp,
                end = 0.dp,
                bottom = 24.dp,
            ).padding(horizontal = 40.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.End,
) {
    // The leading divider is drawn only when the dishes list is non-empty. With no dishes, the
    // breakdown starts directly at the top.
    if (checkoutModel.dishes_item_list.isNotEmpty()) {
        CommonDashDivider(
            modifier = Modifier.padding(vertical = 16.dp),
            color = AppColors2.dividerColor(),
        )
    }
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // This flag picks which amount fields are read. When prices include tax, discounts use
        // their total fields and the per-tax rows are hidden. Otherwise discounts use their
        // pre-tax amounts and each tax gets its own row.
        val isTaxInclusive = BooleanUtils.isTrue(checkoutModel.fare.is_sale_price_inclusive_tax)
        // Product amount
        PaymentItemView(
            left = StringResourceUtils.getTranslatedString(R.string.product_amount),
            right = PriceFormatter.formatWithCurrency(checkoutModel.fare.items_sub_total),
        )

        // Special Discount
        checkoutModel.special_discount_list?.forEach { discount ->
            val amount = if (isTaxInclusive) discount.total_amount else discount.amount
            // Special discounts are listed with an em-dash prefix and no amount check, so a
            // discount of zero still produces a row.
            PaymentItemView(
                left =
                    StringResourceUtils.getFormattedString(
                        R.string.special_name_discount,
                        discount.name,
                    ),
                right = "— ${PriceFormatter.formatWithCurrency(amount)}",
            )
        }

        // Discount
        checkoutModel.discount_info?.let { discount ->
            val amount = if (isTaxInclusive) discount.discount_total else discount.discount_amount
            // The discount row appears only when the chosen amount is above zero. Zero or negative
            // values produce no row.
            if (amount > 0) {
                PaymentItemView(
                    left = StringResourceUtils.getTranslatedString(R.string.order_discount),
                    right = "— ${PriceFormatter.formatWithCurrency(amount)}",
                )
            }
        }

        // Tax List - only show if is_sale_price_inclusive_tax is false
        if (!isTaxInclusive) {
            // Tax rows are emitted only for taxes with a payable amount above zero. A null name
            // falls back to the common tax label.
            checkoutModel.fare.dishes_taxes?.forEach { tax ->
                if ((tax.payable_amount ?: 0L) > 0) {
                    // The non-null assertion is reached only after the check above has seen a
                    // payable_amount that is non-null and positive.
                    PaymentItemView(
                        left = tax.name ?: stringResource(R.string.common_tax),
                        right = PriceFormatter.formatWithCurrency(tax.payable_amount!!),
                    )
                }
            }
        }

        // Service Fee
        checkoutModel.fare.service_fee?.let { serviceFee ->
            val amount = serviceFee.amount ?: 0L
            // A missing amount counts as zero, so the service-fee row is skipped unless a positive
            // amount is present.
            if (amount > 0) {
                val hasTax = serviceFee.tax != null
                // With no tax object, the rate and name become empty strings. hasTax is passed
                // separately so the label builder can tell a missing tax from blank tax fields.
                val rate = serviceFee.tax?.rate ?: ""
                val name = serviceFee.tax?.name ?: ""
                val label = serviceFeeTextFromModel(hasTax, rate, name)
                PaymentItemView(
                    left = label,
                    right = PriceFormatter.formatWithCurrency(amount),
                )
            }
        }

        // Package Fee
        checkoutModel.fare.package_fee?.let { packageFee ->
            if (packageFee.toLong() > 0) {
                // The package fee is converted to Long for both the positivity check and the
                // display. Values at or below zero are hidden.
                PaymentItemView(
                    left = stringResource(R.string.print_packing_fee),
                    right = PriceFormatter.formatWithCurrency(packageFee.toLong()),
                )
            }
        }

        // Commission Fee
        checkoutModel.fare.commission_fee_total?.let { commissionFee ->
            if (commissionFee.toLong() > 0) {
                // The commission fee follows the same rule as the package fee: the row is shown
                // only when the value converted to Long is positive.
                PaymentItemView(
                    left = stringResource(R.string.print_commission_fee),
                    right = PriceFormatter.formatWithCurrency(commissionFee.toLong()),
                )
            }
        }

        // Additional Fee List
        checkoutModel.additional_costs_list?.forEach { fee ->
            val hasTax = fee.tax != null
            val rate = fee.tax?.rate ?: ""
            val name = fee.tax?.name ?: ""

            // Unlike the service fee, additional fees are listed without any amount check. The
            // label depends on whether the model is a V2 fee model and whether the fee has a tax.
            // isFeeV2 is evaluated again for every fee.
            val label: String = costWithTaxLabel(
                isFeeV2 = checkoutModel.isFeeV2(),
                isTaxable = hasTax,
                rate = rate,
                taxName = name,
                costName = fee.name,
            )
            PaymentItemView(
                left = label,
                right = PriceFormatter.formatWithCurrency(fee.amount),
            )
        }

        // Temporary Charge List
        checkoutModel.temporary_charge_list?.forEach { charge ->
            PaymentItemView(
                left = charge.name,
                right = PriceFormatter.formatWithCurrency(charge.amount),
            )
        }

        // Voucher
        checkoutModel.fare.coupon_total?.let { voucher ->
            if (voucher.toLong() != 0L) {
                // Any non-zero voucher total is shown as its absolute value with a "-" prefix. For
                // example, coupon_total of 500 and of -500 both render as "- " followed by the
                // formatted 500.
                PaymentItemView(
                    left = stringResource(R.string.voucher),
                    right = "- ${PriceFormatter.formatWithCurrency(abs(voucher.toLong()))}",
                )
            }
        }

        // Cash Discount
        checkoutModel.fare.cash_discount_total?.let { cashDiscount ->
            if (cashDiscount.toLong() != 0L) {
                // The prefix follows the sign: a positive total shows an em dash and a negative
                // total shows "+". For example, -200 renders as "+ " followed by the formatted
                // 200.
                PaymentItemView(
                    left = stringResource(R.string.cash_discount),
                    right = "${if (cashDiscount.toLong() > 0) "—" else "+"} ${PriceFormatter.formatWithCurrency(
                        abs(cashDiscount.toLong()),
                    )}",
                )
            }
        }

        // Round Down
        checkoutModel.fare.round_down_total.let { roundDown ->
            if (roundDown != 0L) {
                // round_down_total is read as a non-null Long. Positive values get a "-" prefix
                // and negative values get "+", both showing the absolute amount. For example, 3
                // renders as "- " followed by the formatted 3.
                PaymentItemView(
                    left = stringResource(R.string.common_round_down),
                    right = "${if (roundDown > 0) "-" else "+"} ${PriceFormatter.formatWithCurrency(
                        abs(roundDown),
                    )}",
                )
            }
        }

        // Total
        PaymentItemView(
            left = StringResourceUtils.getTranslatedString(R.string.common_total),
            right = PriceFormatter.formatWithCurrency(checkoutModel.fare.display_total),
        )
    }

    // This divider always separates the breakdown from the payment lines, even when there are no
    // payments.
    CommonDashDivider(
        modifier = Modifier.padding(vertical = 16.dp),
        color = AppColors2.dividerColor(),
    )

    // Each payment gets one row titled from its channel, sub-channel and payment form. A null
    // channel is passed as an empty string.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Payment method
        checkoutModel.payment_info_list?.forEach { payment ->
            PaymentItemView(
                left =
                    PaymentChannels.getPayChannelTitle(
                        payChannel = payment.pay_channel ?: "",
                        paySubChannel = payment.pay_sub_channel,
                        paymentForm = payment.payment_form,
                    ),
                right = PriceFormatter.formatWithCurrency(payment.amount),
            )
        }
        // The change row appears only when change_total is non-zero. Its value is formatted as
        // stored, without abs, after an em dash.
        if (checkoutModel.fare.change_total != 0L) {
            // Change
            PaymentItemView(
                left = StringResourceUtils.getTranslatedString(R.string.order_change),
                right = "— ${PriceFormatter.formatWithCurrency(checkoutModel.fare.change_total)}",
            )
        }
    }

    CommonDashDivider(
        modifier = Modifier.padding(vertical = 16.dp),
        color = AppColors2.dividerColor(),
    )

    // create_at is formatted once as "yyyy-MM-dd HH:mm" and reused by the operator section and
    // every payment card below.
    val paymentTimeShow =
        TimezoneDateManager.formatMillis(
            checkoutModel.create_at,
            "yyyy-MM-dd HH:mm",
        )

    // The operator section is always shown. The cashier comes from the operator's nickname.
    OperatorView(
        paymentTime = paymentTimeShow,
        cashier = checkoutModel.operator_info.nickname,
    )
    // Only payments whose pay_channel passes isSupportedChannel get a detail card. The index from
    // forEachIndexed is ignored, so the order follows the list.
    checkoutModel.payment_info_list?.let { payments ->
        payments.forEachIndexed { _, payment ->
            if (PaymentChannels.isSupportedChannel(payment.pay_channel)) {
                PaymentInfoView(
                    paymentTime = paymentTimeShow,
                    paymentInfo = payment,
                )
            }
        }
    }
}

/**
 * Renders a section titled with the "more" string, followed by two label/value rows for payment
 * time and cashier. In each row the label is pushed left and the value right by SpaceBetween, with
 * secondary and primary text colours respectively.
 */
@Composable
fun OperatorView(
    paymentTime: String,
    cashier: String,
) {
    Column(
        modifier =
            Modifier
                .fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.common_more),
            style =
                AppTypography
                    .sectionTitleStyle()
                    .copy(color = AppColors2.secondaryTextColor()),
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = stringResource(R.string.order_list_header_payment_time),
                style =
                    AppTypography
                        .bodyStyle()
                        .copy(color = AppColors2.secondaryTextColor()),
            )
            Text(
                text = paymentTime,
                style =
                    AppTypography
                        .bodyStyle()
                        .copy(color = AppColors2.primaryTextColor()),
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = stringResource(R.string.order_cashier),
                style =
                    AppTypography
                        .bodyStyle()
                        .copy(color = AppColors2.secondaryTextColor()),
            )
            // isBlank catches empty and whitespace-only nicknames, and both are shown as an em
            // dash.
            Text(
                text = if (cashier.isBlank()) "—" else cashier,
                style =
                    AppTypography
                        .bodyStyle()
                        .copy(color = AppColors2.primaryTextColor()),
            )
        }
    }
}

/**
 * Renders one payment as a header row, showing channel title and amount, above a bordered box of
 * detail rows. The payment time is supplied by the caller rather than read from the payment.
 */
@Composable
fun PaymentInfoView(
    paymentTime: String,
    paymentInfo: PaymentInfoList,
) {
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(top = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The header title is built from pay_channel alone. The method row inside the box also
        // passes sub-channel and payment form, so the two titles can differ.
        PaymentItemView(
            left =
                PaymentChannels.getPayChannelTitle(
                    payChannel = paymentInfo.pay_channel ?: "",
                ),
            right = PriceFormatter.formatWithCurrency(paymentInfo.amount),
        )
        // Information
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .border(
                        width = 1.dp,
                        color = AppColors2.borderColor(),
                        shape = AppShapes.borderShape(),
                    ).padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The detail rows sit 12dp inside the border because the border modifier is applied
            // before the padding.
            PaymentItemView(
                left = StringResourceUtils.getTranslatedString(R.string.payment_method),
                right =
                    PaymentChannels.getPayChannelTitle(
                        payChannel = paymentInfo.pay_channel ?: "",
                        paySubChannel = paymentInfo.pay_sub_channel,
                        paymentForm = paymentInfo.payment_form,
                    ),
                rightStyle = AppTypography.bodyStyle().copy(color = AppColors2.primaryTextColor()),
            )
            // A missing external channel is shown as an empty value, not as a dash like the
            // cashier row.
            PaymentItemView(
                left = StringResourceUtils.getTranslatedString(R.string.rennofen_deduction_channel),
                right = paymentInfo.external_channel ?: "",
                rightStyle = AppTypography.bodyStyle().copy(color = AppColors2.primaryTextColor()),
            )
            PaymentItemView(
                left = StringResourceUtils.getTranslatedString(R.string.order_list_header_payment_time),
                right = paymentTime,
                rightStyle = AppTypography.bodyStyle().copy(color = AppColors2.primaryTextColor()),
            )
            // The transaction number comes from external_payment_id, and an empty string is passed
            // when it is null.
            OrderIDView(
                label = StringResourceUtils.getTranslatedString(R.string.rennofen_transaction_number),
                orderId = paymentInfo.external_payment_id ?: "",
            )
        }
    }
}
