/*
 * Renders the paid-fee section of an order detail screen as a column of label and amount rows,
 * built from the order's fare and its payment. It reads the payment and takes its first pay
 * record, which feeds the payment-method, change, cashier and checkout-time rows. Fare rows come
 * in a fixed order: product total, discounts, taxes, fees, charges, voucher, cash discount,
 * rounding and receivable total. Payment details and the order info section follow them. Most fee
 * rows appear only when their amount is positive or nonzero, so zero values add no row.
 */
package order.detail.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.order.text.PriceFormatter
import app.common.util.StringResourceUtils
import app.format.TimezoneDateManager
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.isPaxPay
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.module_order_list.R
import fee.serviceFeeTextFromModel
import util.BooleanUtils
import order.detail.view2.AdditionalCostView
import order.detail.view2.AppText
import order.detail.view2.DiscountView
import order.detail.view2.PaymentAmountItemView
import order.detail.view2.PaymentChangeAmountItemView
import order.detail.view2.SpecialDiscountView
import order.detail.view2.ThirdPartyPaymentInfoListView
import order.detail.view2.PaymentItemView
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonDashDivider
import kotlin.math.abs

@Composable
fun OrderDetailPaidFeeInfoView(orderDetail: OrderDetailModel) {
    // Only the first pay record is used. When the payment or its records are null or empty, this
    // is null: the per-method payment rows, change row and cashier row are skipped, and the
    // checkout time formats 0L.
    val fareDetailPayCode = orderDetail.getPayment()?.pay_records?.firstOrNull()
    val payment = orderDetail.getPayment()
    // Tax-inclusive sale prices show discount_total; otherwise discount_amount is shown. A missing
    // payment or amount gives 0, which DiscountView receives unchanged.
    val discountAmount =
        (if (BooleanUtils.isTrue(orderDetail.fare.is_sale_price_inclusive_tax))
            payment?.discount_total
        else payment?.discount_amount) ?: 0L

    val serviceFee = orderDetail.fare.service_fee
    val packageFee = orderDetail.fare.package_fee
    // The outer column spaces the heading from the rows by 12dp; the inner column spaces each row
    // by 16dp.
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        AppText(text = stringResource(R.string.payment_info))
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            //商品合計
            PaymentItemView(
                left = StringResourceUtils.getTranslatedString(R.string.product_amount),
                right = PriceFormatter.formatPrice(price = orderDetail.fare.dishes_total),
            )

            SpecialDiscountView(false, orderDetailModel = orderDetail)
            DiscountView(amount = discountAmount)

            //商品に含まれる税金
            if (!BooleanUtils.isTrue(orderDetail.fare.is_sale_price_inclusive_tax)) {
                // Tax rows are listed only when sale prices exclude tax. Each tax needs a payable
                // amount above zero, and a null amount counts as 0 and fails that check, so the
                // later non-null assertion is only reached with a value. A missing name falls back
                // to the common tax label.
                orderDetail.fare.dishes_taxes?.forEach { tax ->
                    if ((tax.payable_amount ?: 0L) > 0L) {
                        PaymentItemView(
                            left = tax.name ?: stringResource(R.string.common_tax),
                            right = PriceFormatter.formatPrice(price = tax.payable_amount!!),
                        )
                    }
                }
            }

            //serviceFee
            serviceFee?.let {
                // A null service fee amount counts as 0 and hides the row. The label is built from
                // the taxable flag, rate and tax name, with empty strings when the rate or name is
                // missing.
                val amount = it.amount ?: 0L
                if (amount > 0L) {
                    PaymentItemView(
                        left = serviceFeeTextFromModel(
                            isTaxable = BooleanUtils.isTrue(it.cal_method?.is_taxable),
                            rate = it.tax?.rate ?: "",
                            name = it.tax?.name ?: ""
                        ),
                        right = PriceFormatter.formatPrice(price = amount)
                    )
                }
            }

            //packageFee
            packageFee?.let {
                // The package fee is converted with toLong and shown only when above zero.
                if (it.toLong() > 0L) {
                    PaymentItemView(
                        left = stringResource(R.string.print_packing_fee),
                        right = PriceFormatter.formatPrice(price = it.toLong()),
                    )
                }
            }

            //temporary charges
            orderDetail.fare.temporary_charge_list?.forEach { tax ->
                if (tax.amount > 0) {
                    // Temporary charges and, below, commission fees each list only the entries
                    // with an amount above zero, labelled by the entry's own name.
                    PaymentItemView(
                        left = tax.name,
                        right = PriceFormatter.formatPrice(price = tax.amount),
                    )
                }
            }

            //commission fees
            orderDetail.fare.commission_fee_list?.forEach { fee ->
                if (fee.amount > 0) {
                    PaymentItemView(
                        left = fee.name,
                        right = PriceFormatter.formatPrice(price = fee.amount),
                    )
                }
            }
            AdditionalCostView(orderDetailModel = orderDetail)

            //Voucher
            orderDetail.fare.coupon_total?.let {
                // The voucher total is shown as a deduction, prefixed with a dash, and only when
                // above zero.
                if (it.toLong() > 0) {
                    PaymentItemView(
                        left = stringResource(R.string.voucher),
                        right = "— " + PriceFormatter.formatPrice(price = it.toLong()),
                    )
                }
            }

            //cash_discount
            orderDetail.fare.cash_discount_total?.let { cashDiscount ->
                if (cashDiscount.toLong() != 0L) {
                    // The sign is chosen from the value and the magnitude is formatted with abs. A
                    // cash discount of 50 reads "— " plus formatted 50. One of -50 reads "+ " plus
                    // formatted 50. Zero hides the row.
                    PaymentItemView(
                        left = stringResource(R.string.cash_discount),
                        right = (if (cashDiscount.toLong() > 0) "—" else "+") + " " + PriceFormatter.formatPrice(
                            price = abs(cashDiscount.toLong())
                        ),
                    )
                }
            }

            //round_down_total
            orderDetail.fare.round_down_total?.let { roundDownTotal ->
                if (roundDownTotal.toLong() != 0L) {
                    // This uses the same sign rule as the cash discount, and its label joins the
                    // round-down and total strings.
                    PaymentItemView(
                        left = stringResource(R.string.common_round_down) + stringResource(R.string.common_total),
                        right = (if (roundDownTotal.toLong() > 0) "—" else "+") + " " + PriceFormatter.formatPrice(
                            price = abs(roundDownTotal.toLong())
                        ),
                    )
                }
            }
            // The receivable total is always shown. After it comes one PaymentAmountItemView for
            // each pay amount info of the first pay record.
            PaymentItemView(
                left = StringResourceUtils.getTranslatedString(R.string.print_total_price),
                right = PriceFormatter.formatPrice(price = orderDetail.fare.receivable_total),
            )
            //支付信息
            fareDetailPayCode?.pay_amount_infos?.forEach { payAmountInfo ->
                PaymentAmountItemView(
                    payRecord = fareDetailPayCode,
                    payInfo = payAmountInfo
                )
            }

            //pax settlement status
            if (payment.isPaxPay()) {
                // isPaxPay is called on the payment even when it is null. The right text stays
                // empty and the settlement tag is drawn through rightContent, where a null
                // is_settled counts as not settled.
                PaymentItemView(
                    left = stringResource(R.string.pax_settlement_status),
                    right = "",
                    rightContent = {
                        SettlementStatusTagView(
                            isSettled = BooleanUtils.isTrue(payment?.is_settled)
                        )
                    }
                )
            }
            fareDetailPayCode?.let {
                // Shows the change amount only when a first pay record exists.
                PaymentChangeAmountItemView(payRecord = it)
            }

            //order_cashier
            fareDetailPayCode?.cashier_name?.let { cashierName ->
                if (cashierName.isNotBlank()) {
                    // The cashier row is skipped for a null or blank name.
                    PaymentItemView(
                        left = StringResourceUtils.getTranslatedString(R.string.order_cashier),
                        right = cashierName,
                        rightStyle = AppTypography.valueTextStyle().copy(color = AppColors2.valueTextColor())
                    )
                }
            }
            // The checkout time is always rendered. The label takes the remaining width through
            // weight, while the time keeps its natural width.
            PaymentItemView(
                left = StringResourceUtils.getTranslatedString(R.string.order_checkout_time),
                right = TimezoneDateManager.formatMillis(
                    fareDetailPayCode?.pay_at ?: 0L,
                    "yyyy-MM-dd HH:mm"
                ),
                rightStyle = AppTypography.valueTextStyle().copy(color = AppColors2.valueTextColor()),
                leftModifier = { Modifier.weight(1f) },
                rightModifier = { Modifier }
            )
            //third_party_payment_info_list
            ThirdPartyPaymentInfoListView(paymentInfoList = orderDetail.third_party_payment_info_list ?: listOf())
            // A dashed divider separates the payment rows from the order info section, whose title
            // row has an empty right side before the shared fee info content.
            CommonDashDivider()
            PaymentItemView(
                left = StringResourceUtils.getTranslatedString(R.string.order_info),
                right = "",
                leftStyle = AppTypography.sectionTitleStyle().copy(color = AppColors2.sectionTitleColor())
            )
            //orderInfo
            OrderDetailFeeInfoCommonView(orderDetail)
        }
    }
}
