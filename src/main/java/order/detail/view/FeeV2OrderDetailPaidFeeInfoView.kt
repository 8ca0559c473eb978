/*
 * Renders a paid order's payment breakdown as Compose rows, reading only the OrderDetailModel, its
 * fare and the first pay record of its payment. Rows are emitted top to bottom in call order:
 * subtotal, discounts, vouchers, fees, taxes, cash and round-down adjustments, total, payment
 * amounts, settlement status, change, cashier, checkout time, third-party payments, then an
 * order-info section. Most optional rows appear only when their amount is positive or non-zero, so
 * a missing field hides its row rather than showing zero. Rows sit 16dp apart under a title spaced
 * 12dp above them.
 */
package order.detail.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ext.orFalse
import app.order.text.PriceFormatter
import app.common.util.StringResourceUtils
import app.format.TimezoneDateManager
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.isPaxPay
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.module_order_list.R
import fee.serviceFeeNoTaxRateLabel
import order.detail.view2.AdditionalCostView
import order.detail.view2.AppText
import order.detail.view2.DiscountView
import order.detail.view2.PaymentAmountItemView
import order.detail.view2.PaymentChangeAmountItemView
import order.detail.view2.ThirdPartyPaymentInfoListView
import order.detail.view2.PaymentItemView
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonDashDivider
import kotlin.math.abs

@Composable
fun FeeV2OrderDetailPaidFeeInfoView(model: OrderDetailModel) {

    // Only the first pay record feeds the payment-amount, change, cashier and checkout-time rows;
    // later records are not read.
    val record = model.getPayment()?.pay_records?.firstOrNull()
    // True when there is no record or its cashier name is blank, so a false value also implies
    // record is non-null.
    val cashOut = record?.cashier_name.isNullOrBlank()
    val isTaxInclusive = model.fare.is_sale_price_inclusive_tax.orFalse()
    val discountTotal = model.getPayment()?.discount_total ?: 0L

    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        AppText(text = stringResource(R.string.payment_info))
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {

            PaymentItemView(
                left = stringResource(R.string.print_sub_total),
                right = PriceFormatter
                    .formatPrice(model.fare.dishes_total)
            )

            val dishSpecialPriceInfo = model.fare.dishes_total_excl_tax

            // The tax-exclusive dish amount is indented under the subtotal only for tax-inclusive
            // prices; a null amount prints as 0.
            if (isTaxInclusive) {
                val label = "    " + stringResource(com.fensaren.module_checkout.R.string.new_fee_product_amount)

                PaymentItemView(
                    left = label,
                    right = PriceFormatter
                        .formatPrice(dishSpecialPriceInfo ?: 0)
                )
            }

            DiscountView(discountTotal)

            //优惠券扣减
            val couponTotal = model.fare.coupon_total ?: 0
            // The voucher row appears only for a positive coupon total, with a dash before the
            // price to mark it as a deduction.
            if (couponTotal > 0) {
                PaymentItemView(
                    left = stringResource(R.string.voucher),
                    right = "— " + PriceFormatter.formatPrice(couponTotal.toLong())
                )
            }

            //服务费
            val serviceFeeVal = model.fare.service_fee?.amount ?: 0
            val serviceFee = model.fare.service_fee
            if (serviceFeeVal > 0L) {
                // The calculation method value is converted to a Double for the label, defaulting
                // to 0.0 when the fee or method is missing.
                val method = serviceFee?.cal_method?.value?.toDouble() ?: 0.0
                PaymentItemView(
                    left = serviceFeeNoTaxRateLabel(method),
                    right = PriceFormatter
                        .formatPrice(serviceFeeVal)
                )
            }

            AdditionalCostView(model)

            // Each temporary charge with a positive amount gets its own row in list order; a null
            // list adds nothing.
            model.fare.temporary_charge_list?.forEach {
                if (it.amount > 0) {
                    PaymentItemView(
                        left = it.name,
                        right = PriceFormatter
                            .formatPrice(it.amount)
                    )
                }
            }
            // Commission fees follow the same rule as temporary charges: positive entries only, in
            // list order.
            model.fare.commission_fee_list?.forEach {
                if (it.amount > 0) {
                    PaymentItemView(
                        left = it.name,
                        right = PriceFormatter
                            .formatPrice(it.amount)
                    )
                }
            }

            with(model.fare.package_fee) {
                // Null is compared as 0, so the row is hidden when the fee is missing and the
                // later non-null assertion runs only after a positive check.
                if ((this ?: 0) > 0) {
                    PaymentItemView(
                        left = stringResource(R.string.print_packing_fee),
                        right = PriceFormatter
                            .formatPrice(this!!)
                    )
                }
            }

            model.fare.taxes?.forEach {

                // Each tax shows its name with rate and only appears when its amount is above
                // zero, with null treated as zero.
                if ((it.amount ?: 0) > 0L) {
                    PaymentItemView(
                        left = it.nameWithRate,
                        right = PriceFormatter
                            .formatPrice(it.amount!!)
                    )
                }
            }

            //现金折扣
            with(model.fare.cash_discount_total) {
                // A positive discount is shown as a reduction and a negative one as an addition,
                // always with the magnitude. For example, 150 shows a dash and the formatted 150,
                // while -150 shows a plus and the same 150.
                if (this != null && this != 0L) {
                    //正负符号
                    val prefix = if (this > 0) "—" else "+"

                    PaymentItemView(
                        left = stringResource(R.string.cash_discount),
                        right = "$prefix ${PriceFormatter.formatPrice(abs(this))}"
                    )
                }
            }

            // Round-down uses the same sign rule as the cash discount, and its label joins the
            // round-down and total strings.
            with(model.fare.round_down_total) {
                if (this != null && this != 0L) {
                    //正负符号
                    val prefix = if (this > 0) "—" else "+"

                    PaymentItemView(
                        left = stringResource(R.string.common_round_down) + stringResource(R.string.common_total),
                        right = "$prefix ${PriceFormatter.formatPrice(abs(this))}"
                    )
                }
            }

            // The receivable total is always shown, even when it is zero.
            PaymentItemView(
                left = StringResourceUtils.getTranslatedString(localeStringResId = R.string.print_total_price),
                right = PriceFormatter
                    .formatPrice(model.fare.receivable_total)
            )
            // One amount row per pay-amount info of the first record, each given the whole record
            // as context.
            record?.pay_amount_infos?.forEach {
                PaymentAmountItemView(
                    payRecord = record,
                    payInfo = it
                )
            }

            // For this payment type the right side is a settlement tag instead of text, and a
            // missing settled flag is passed through orFalse.
            if (model.getPayment().isPaxPay()) {
                PaymentItemView(
                    left = stringResource(R.string.pax_settlement_status),
                    right = "",
                    rightContent = {
                        SettlementStatusTagView(model.getPayment()?.is_settled.orFalse())
                    }
                )
            }

            if (record != null) {
                PaymentChangeAmountItemView(record)
            }

            // Since cashOut is false only when record exists with a non-blank cashier name, the
            // non-null assertion below follows from this branch.
            if (!cashOut) {
                with(StringResourceUtils.getTranslatedString(R.string.order_cashier)) {
                    PaymentItemView(
                        left = this,
                        right = record!!.cashier_name,
                        rightStyle = AppTypography.valueTextStyle().copy(
                            color = AppColors2.valueTextColor(),
                        )
                    )
                }
            }
            // Without a record the time is formatted from 0 millis. The left label takes the
            // remaining row width and the value keeps its natural width.
            PaymentItemView(
                left = StringResourceUtils.getTranslatedString(R.string.order_checkout_time),
                right = TimezoneDateManager.formatMillis(record?.pay_at ?: 0L, "yyyy-MM-dd HH:mm"),
                leftModifier = PaymentItemWeightModifier,
                rightModifier = PaymentItemNoModifier,
                rightStyle = AppTypography.valueTextStyle().copy(
                    color = AppColors2.valueTextColor(),
                )
            )

            // A null third-party list is replaced by an empty one, so that view always receives a
            // list.
            ThirdPartyPaymentInfoListView(model.third_party_payment_info_list ?: emptyList())

            CommonDashDivider()

            // This heading row has an empty right side and starts the order-info section drawn by
            // the common view below.
            PaymentItemView(
                left = StringResourceUtils.getTranslatedString(R.string.order_info),
                right = "",
                leftStyle = AppTypography.titleTextStyle().copy(
                    color = AppColors2.titleTextColor(),
                ),
            )

            OrderDetailFeeInfoCommonView(model)
        }
    }
}
