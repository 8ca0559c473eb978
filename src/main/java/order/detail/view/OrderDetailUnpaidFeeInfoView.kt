/*
 * Renders the fee breakdown of an unpaid order as a Compose column. It shows a heading, then one
 * row for each charge or deduction in the order's fare and payment, skipping zero or missing
 * amounts. Third-party payment info and a shared common section come last. A single flag, whether
 * tax is included in dish prices, picks which discount figure is shown and whether separate tax
 * rows appear. Every amount goes through PriceFormatter.formatWithCurrency before display.
 */
package order.detail.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.common.util.PriceFormatter
import app.common.util.StringResourceUtils
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.module_order_list.R
import fee.serviceFeeTextFromModel
import order.detail.view2.AdditionalCostView
import order.detail.view2.AppText
import order.detail.view2.DiscountView
import order.detail.view2.SpecialDiscountView
import order.detail.view2.ThirdPartyPaymentInfoListView
import order.detail.view2.PaymentItemView
import kotlin.math.abs

@Composable
fun OrderDetailUnpaidFeeInfoView(orderDetail: OrderDetailModel) {
    val payment = orderDetail.getPayment()
    // 是否税费计入菜价
    val isFeeIncludedInDishes = orderDetail.fare.is_sale_price_inclusive_tax == true

    // With tax included in dish prices the payment's discount_total is used, otherwise
    // discount_amount; a null payment or field gives 0.
    val discountTotal = if (isFeeIncludedInDishes)
        (payment?.discount_total ?: 0L)
    else
        (payment?.discount_amount ?: 0L)
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        AppText(stringResource(R.string.order_info))
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            //商品金额
            PaymentItemView(
                StringResourceUtils.getString2(R.string.product_amount),
                PriceFormatter.formatWithCurrency(orderDetail.fare.dishes_total)
            )
            SpecialDiscountView(false, orderDetail)
            DiscountView(discountTotal)
            // Per-dish tax rows are listed only when tax is not included in dish prices.
            if (!isFeeIncludedInDishes) {
                orderDetail.fare.dishes_taxes?.forEach {
                    // A null payable_amount counts as 0 and is skipped along with non-positive
                    // ones, so the later !! only runs on a non-null value.
                    if ((it.payable_amount ?: 0L) > 0L) {
                        // A tax with no name falls back to the generic tax label.
                        val title = it.name ?: stringResource(R.string.common_tax)
                        PaymentItemView(
                            title,
                            PriceFormatter.formatWithCurrency(it.payable_amount!!)
                        )
                    }
                }
            }
            // 服务费
            orderDetail.fare.service_fee?.let {
                val amount = it.amount ?: 0L
                if (amount > 0L) {
                    // The fee counts as taxable only when cal_method exists and its is_taxable is
                    // true; a missing tax rate or name is passed on as an empty string for the
                    // label.
                    val isTaxable = it.cal_method?.is_taxable == true
                    PaymentItemView(
                        serviceFeeTextFromModel(isTaxable, it.tax?.rate ?: "", it.tax?.name ?: ""),
                        PriceFormatter.formatWithCurrency(amount)
                    )
                }
            }
            //打包费
            orderDetail.fare.package_fee?.let {
                if (it > 0)
                    PaymentItemView(
                        left = stringResource(R.string.print_packing_fee),
                        right = PriceFormatter.formatWithCurrency(it)
                    )
            }
            // Each temporary charge gets its own row, and non-positive amounts are skipped.
            orderDetail.fare.temporary_charge_list?.forEach {
                if (it.amount > 0) {
                    PaymentItemView(
                        left = it.name,
                        right = PriceFormatter.formatWithCurrency(it.amount)
                    )
                }
            }
            AdditionalCostView(orderDetail)
            // A positive voucher total is shown with a leading dash as a deduction.
            orderDetail.fare.coupon_total?.let {
                if (it > 0)
                    PaymentItemView(
                        left = stringResource(R.string.voucher),
                        right = "— " + PriceFormatter.formatWithCurrency(it),
                    )
            }
            orderDetail.fare.cash_discount_total?.let {
                // A positive cash discount is a deduction shown as "—", a negative one an addition
                // shown as "+", both with the absolute value; for example 150 and -150 both format
                // 150 but with opposite signs, and zero hides the row.
                if (it != 0L)
                    PaymentItemView(
                        left = stringResource(R.string.cash_discount),
                        right = "${if (it > 0) "—" else "+"} " + PriceFormatter.formatWithCurrency(
                            abs(
                                it
                            )
                        ),
                    )
            }
            // Round-down uses the same sign rule as the cash discount, and its label joins two
            // string resources with no separator.
            orderDetail.fare.round_down_total?.let {
                if (it != 0L)
                    PaymentItemView(
                        left = stringResource(R.string.common_round_down) + stringResource(R.string.common_total),
                        right = "${if (it > 0) "—" else "+"} " + PriceFormatter.formatWithCurrency(
                            abs(
                                it
                            )
                        ),
                    )
            }
            // A null payment info list is passed as an empty list.
            ThirdPartyPaymentInfoListView(orderDetail.third_party_payment_info_list ?: emptyList())
            OrderDetailFeeInfoCommonView(orderDetail)
        }
    }
}
