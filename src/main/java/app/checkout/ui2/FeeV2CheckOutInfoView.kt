/*
 * Renders a read-only checkout receipt from one CheckoutHistoryModel as a Compose column with
 * three sections separated by dashed dividers. The fare section starts with a subtotal row and
 * then adds adjustment rows. Most of those rows appear only when their value is present and passes
 * a sign test, and the section ends with the display total. The payment section lists one row per
 * payment entry plus an optional change row. The last section shows the creation time and
 * operator, plus a payment detail view when the first payment's channel is supported.
 */
package app.checkout.ui2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.common.util.PriceFormatter
import app.common.util.StringResourceUtils
import app.format.TimezoneDateManager
import app.pricing.PaymentChannels
import order.detail.view2.PaymentItemView
import com.fensaren.data.checkout.model.CheckoutHistoryModel
import com.fensaren.module_order_list.R
import fee.FeeType
import fee.appendRateLabel
import fee.serviceFeeNoTaxRateLabel
import kotlin.math.abs
import theme.AppColors2
import ui.common.CommonDashDivider

/**
 * Checkout summary: fare breakdown, payments and order info.
 */

@Composable
fun FeeV2CheckOutInfoView(checkoutModel: CheckoutHistoryModel) {
    // The two inner columns fill the width and switch alignment to Start, so the End alignment set
    // here affects only the other direct children, such as OperatorView and PaymentInfoView.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 24.dp)
            .padding(horizontal = 40.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.End
    ) {
        // With an empty dishes_item_list no leading divider is drawn, so the subtotal row becomes
        // the first thing in the view.
        if (checkoutModel.dishes_item_list.isNotEmpty())
            CommonDashDivider(modifier = Modifier.padding(vertical = 16.dp), color = AppColors2.dividerColor())

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Subtotal
            PaymentItemView(
                left = stringResource(R.string.print_sub_total),
                right = PriceFormatter.formatWithCurrency(checkoutModel.fare.dishes_total_excl_tax ?: 0)
            )

            // Discount
            checkoutModel.discount_info?.let { discountInfo ->
                if (discountInfo.discount_total > 0) {
                    // The row is shown only for a strictly positive discount_total, and the amount
                    // is printed as-is after an em dash to mark it as a deduction.
                    PaymentItemView(
                        left = StringResourceUtils.getString2(R.string.order_discount),
                        right = "\u2014 " + PriceFormatter.formatWithCurrency(discountInfo.discount_total)
                    )
                }
            }

            // Voucher (Coupon)
            checkoutModel.fare.coupon_total?.let { couponTotal ->
                if (couponTotal != 0L) {
                    // Any non-zero coupon total is shown as a deduction because abs drops the
                    // sign, so both 500 and -500 print as "- " followed by the formatted 500.
                    PaymentItemView(
                        left = stringResource(R.string.voucher),
                        right = "- " + PriceFormatter.formatWithCurrency(abs(couponTotal))
                    )
                }
            }

            // Cash Discount
            checkoutModel.fare.cash_discount_total?.let { cashDiscountTotal ->
                if (cashDiscountTotal != 0L) {
                    // The sign picks the prefix: 200 prints as an em dash and then 200, while -200
                    // prints as "+" and then 200, since abs strips the sign from the amount
                    // itself.
                    val isPositive = cashDiscountTotal > 0
                    val symbol = if (isPositive) "\u2014" else "+"
                    PaymentItemView(
                        left = stringResource(R.string.cash_discount),
                        right = "$symbol ${PriceFormatter.formatWithCurrency(abs(cashDiscountTotal))}"
                    )
                }
            }

            // Service Fee: the label carries the rate, the amount printed
            // is fare.service_fee.amount.
            checkoutModel.fare.service_fee?.let { serviceFee ->
                val amount = serviceFee.amount ?: 0L
                // A missing or zero amount hides the row even when a rate is set.
                if (amount > 0L) {
                    // A missing rate is parsed from "0.0", so the label builder always receives a
                    // number.
                    val rate = (serviceFee.rate ?: "0.0").toDouble()
                    PaymentItemView(
                        left = serviceFeeNoTaxRateLabel(rate),
                        right = PriceFormatter.formatWithCurrency(amount)
                    )
                }
            }

            // Additional Costs: the label carries the rate unless the
            // cal_method is a fixed amount.
            checkoutModel.additional_costs_list?.forEach { feeModel ->
                val costRate = if (feeModel.cal_method?.taken_type == FeeType.fixedAmountType) 0.0
                else feeModel.cal_method?.value?.toDouble() ?: 0.0
                // Every listed cost gets a row, zero amounts included. Fixed-amount costs pass
                // rate 0.0, and other costs pass cal_method.value, which falls back to 0.0 when
                // cal_method or value is null.
                PaymentItemView(
                    left = appendRateLabel(feeModel.name, costRate),
                    right = PriceFormatter.formatWithCurrency(feeModel.amount)
                )
            }

            // Temporary Charges
            checkoutModel.temporary_charge_list?.forEach { feeModel ->
                PaymentItemView(
                    left = feeModel.name,
                    right = PriceFormatter.formatWithCurrency(feeModel.amount)
                )
            }

            // Commission Fee
            checkoutModel.fare.commission_fee_total?.let { commissionFeeTotal ->
                if (commissionFeeTotal > 0L) {
                    // Only a positive commission total is shown; null, zero and negative values
                    // hide the row.
                    PaymentItemView(
                        left = stringResource(R.string.print_commission_fee),
                        right = PriceFormatter.formatWithCurrency(commissionFeeTotal)
                    )
                }
            }

            // Packing Fee
            checkoutModel.fare.package_fee?.let { packageFee ->
                if (packageFee > 0L) {
                    // The packing fee follows the same rule: a row only for a positive value.
                    PaymentItemView(
                        left = stringResource(R.string.print_packing_fee),
                        right = PriceFormatter.formatWithCurrency(packageFee)
                    )
                }
            }

            // Taxes, labelled with their rate
            checkoutModel.fare.taxes?.forEach { taxModel ->
                if ((taxModel.amount ?: 0L) > 0L) {
                    // The guard treats a null amount as zero, so the !! here is reached only for
                    // amounts already seen as greater than zero.
                    PaymentItemView(
                        left = taxModel.nameWithRate,
                        right = PriceFormatter.formatWithCurrency(taxModel.amount!!)
                    )
                }
            }

            // Round Down
            val roundDownTotal = checkoutModel.fare.round_down_total
            // A positive round_down_total such as 30 prints "- " and the formatted 30, a negative
            // one prints "+", and zero hides the row.
            if (roundDownTotal != 0L) {
                PaymentItemView(
                    left = stringResource(R.string.common_round_down),
                    right = (if (roundDownTotal > 0) "-" else "+") +
                            " " + PriceFormatter.formatWithCurrency(abs(roundDownTotal))
                )
            }

            // Total
            PaymentItemView(
                left = StringResourceUtils.getString2(R.string.common_total),
                right = PriceFormatter.formatWithCurrency(checkoutModel.fare.display_total)
            )
        }

        // This divider is always drawn, even when no payment rows follow.
        CommonDashDivider(modifier = Modifier.padding(vertical = 16.dp), color = AppColors2.dividerColor())

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Payment Info List
            checkoutModel.payment_info_list?.forEach { paymentInfo ->
                PaymentItemView(
                    left = PaymentChannels.getPayChannelLabel(
                        paymentInfo.pay_channel ?: "",
                        paymentInfo.pay_sub_channel,
                        paymentInfo.payment_form
                    ),
                    right = PriceFormatter.formatWithCurrency(paymentInfo.amount)
                )
            }
            // The change row appears for any non-zero change_total and prints the raw value after
            // an em dash, with no abs applied.
            if (checkoutModel.fare.change_total != 0L)
                PaymentItemView(
                    left = StringResourceUtils.getString2(R.string.order_change),
                    right = "\u2014 " + PriceFormatter.formatWithCurrency(checkoutModel.fare.change_total)
                )
        }
        CommonDashDivider(modifier = Modifier.padding(vertical = 16.dp), color = AppColors2.dividerColor())

        // Order Info (Operator, Created At)
        val createAt = TimezoneDateManager.formatMillis(
            checkoutModel.create_at,
            "yyyy-MM-dd HH:mm"
        )
        // createAt is formatted once and shared, so OperatorView and PaymentInfoView show the same
        // timestamp text.
        OperatorView(
            paymentTime = createAt,
            cashier = checkoutModel.operator_info.nickname,
        )

        // Payment Channel
        checkoutModel.payment_info_list?.firstOrNull()?.pay_channel?.let { payChannel ->
            if (PaymentChannels.isSupportedChannel(payChannel))
                // Only the first payment entry is checked and shown, and a null pay_channel skips
                // the view. The !! re-reads the entry that already yielded a non-null channel.
                PaymentInfoView(
                    paymentTime = createAt,
                    paymentInfo = checkoutModel.payment_info_list?.firstOrNull()!!
                )
        }
    }
}
