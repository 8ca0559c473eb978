/*
 * Renders the payment breakdown of a split-paid order as a Compose column: a header whose subtitle
 * names the split mode, then amount rows in a fixed order, the payable total, the per-payment list
 * and the order info section. Amounts come from the payment returned by getPayment and from the
 * order fare. Missing values count as 0, and rows for zero or absent amounts are skipped.
 * Deductions get an em dash prefix, while signed amounts pick their prefix from the sign and print
 * the absolute value.
 */
package order.detail.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.order.model.CommissionFeeModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.module_checkout.R as CheckoutR
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import app.common.util.PriceFormatter.formatWithCurrency
import app.common.util.StringResourceUtils
import fee.serviceFeeNoTaxRateLabel
import ext.orFalse
import kotlin.math.abs
import order.detail.view2.AppText
import order.detail.view2.renderPaymentInfoList
import order.detail.view2.PaymentItemView
import theme.AppColors2
import theme.AppTypography

/**
 * Each row is one PaymentItemView, and the order of the calls below is the order on screen, so new
 * rows must be placed where they should appear.
 */
@Composable
fun SplitFeeInfoView(orderDetail: OrderDetailModel) {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so the header
    // icon drives the same view model as other screens sharing that owner.
    val viewModel: OrderDetailViewModel = viewModel()
    val payment = orderDetail.getPayment()
    // A null or unrecognised checkout_method falls back to the generic split label. The chosen
    // title is also passed to renderPaymentInfoList further down.
    val paymentInfoTitle = when (payment?.checkout_method) {
        "split_by_seats" -> stringResource(R.string.seat_order_seat_split)
        "split_by_aa" -> stringResource(R.string.seat_order_aa_split)
        else -> stringResource(R.string.split_order)
    }
    // A null inclusive-tax flag is treated as false, which hides the excluding-tax sub-row.
    val isTaxIncluded = orderDetail.fare.is_sale_price_inclusive_tax.orFalse()
    val discountAmountTotal = payment?.discount_total ?: 0L

    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        AppText(
            title = stringResource(R.string.payment_info),
            subtitle = paymentInfoTitle,
            onClickIcon = { viewModel.loadCheckoutHistory() }
        )
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Subtotal is dishes_paid_amount minus special_discount_total, with either one
            // defaulting to 0. For example, 5000 and 500 give 4500. The result is not clamped, so
            // a larger special discount prints a negative subtotal.
            PaymentItemView(
                left = stringResource(R.string.print_sub_total),
                right = formatWithCurrency(
                    (payment?.dishes_paid_amount
                        ?: 0L) - (payment?.special_discount_total ?: 0L)
                )
            )

            if (isTaxIncluded) {
                // The four leading spaces indent this label under the subtotal row. It shows the
                // pre-tax part of the subtotal only for tax-inclusive prices.
                PaymentItemView(
                    left = "    ${stringResource(CheckoutR.string.new_fee_product_amount)}",
                    right = formatWithCurrency(payment?.dishes_paid_amount_excl_tax ?: 0L)
                )
            }
            // Only a positive discount total gets a row, and it is printed as a deduction.
            if (discountAmountTotal > 0L) {
                PaymentItemView(
                    left = stringResource(R.string.order_discount_total),
                    right = "— ${formatWithCurrency(discountAmountTotal)}"
                )
            }
            if ((payment?.coupon_total ?: 0L) > 0L) {
                PaymentItemView(
                    left = stringResource(R.string.voucher_total),
                    right = "— ${formatWithCurrency(payment?.coupon_total ?: 0L)}"
                )
            }

            // A positive cash discount is shown as a deduction, a negative one as a surcharge
            if ((payment?.cash_discount_total ?: 0L) != 0L) {
                // For example, a cash_discount_total of -300 yields "+" followed by the formatted
                // 300, which marks a surcharge.
                val sign = if ((payment?.cash_discount_total ?: 0L) > 0) {
                    "—"
                } else {
                    "+"
                }
                PaymentItemView(
                    left = stringResource(R.string.cash_discount),
                    right = "$sign ${formatWithCurrency(abs(payment?.cash_discount_total ?: 0L))}"
                )
            }

            payment?.paid_service_fee?.let {
                // A null or non-positive service fee amount draws nothing. The label is built from
                // cal_method's value as a Double, or 0.0 when it is missing.
                when ((it.amount ?: 0L) > 0L) {
                    true -> {
                        PaymentItemView(
                            left = serviceFeeNoTaxRateLabel(
                                it.cal_method?.value?.toDouble() ?: 0.0
                            ),
                            right = formatWithCurrency(it.amount ?: 0L)
                        )
                    }

                    else -> {

                    }
                }
            }

            // This label comes from StringResourceUtils.getTranslatedString rather than
            // stringResource, as do the total and order-info labels below.
            if ((payment?.additional_costs_paid_amount ?: 0L) > 0L) {
                PaymentItemView(
                    left = StringResourceUtils.getTranslatedString(R.string.extra_charge_total),
                    right = formatWithCurrency(payment?.additional_costs_paid_amount ?: 0L)
                )
            }

            if ((payment?.temporary_charge_amount ?: 0L) > 0L) {
                PaymentItemView(
                    left = stringResource(R.string.common_temporary_charge),
                    right = formatWithCurrency(payment?.temporary_charge_amount ?: 0L)
                )
            }

            // Commission fees with the same name are merged into one line
            orderDetail.fare
                .commission_fee_list
                ?.groupBy { it.name }
                ?.map { group ->
                    CommissionFeeModel(
                        amount = group.value.sumOf { it.amount },
                        name = group.key
                    )
                }
                ?.forEach { feeModel ->
                    PaymentItemView(
                        left = feeModel.name,
                        right = formatWithCurrency(feeModel.amount)
                    )
                }

            // The packing fee row appears only when paid_package_fee is present and above zero.
            payment?.paid_package_fee?.let {
                when {
                    it > 0 -> {
                        PaymentItemView(
                            left = stringResource(R.string.print_packing_fee),
                            right = formatWithCurrency(it)
                        )
                    }

                    else -> {}
                }
            }

            // Each positive tax entry gets its own row, labelled with its nameWithRate. Null
            // amounts are counted as 0 and skipped, so amount is non-null wherever the !! below is
            // reached.
            payment?.paid_taxes?.forEach {
                when ((it.amount ?: 0L) > 0L) {
                    true -> {
                        PaymentItemView(
                            left = it.nameWithRate,
                            right = formatWithCurrency(it.amount!!)
                        )
                    }

                    else -> {

                    }
                }
            }

            // A positive round_down_amount is shown as a deduction and a negative one as an
            // addition. For example, -4 prints "+" and the formatted 4.
            if ((payment?.round_down_amount ?: 0L) != 0L) {
                val sign = if ((payment?.round_down_amount ?: 0L) > 0) {
                    "—"
                } else {
                    "+"
                }
                PaymentItemView(
                    left = stringResource(R.string.common_round_down),
                    right = "$sign ${formatWithCurrency(abs(payment?.round_down_amount ?: 0L))}"
                )
            }

            // The total is read directly from payable_amount and is not summed from the rows
            // above, so it can differ from them if the data disagrees.
            PaymentItemView(
                left = StringResourceUtils.getTranslatedString(R.string.order_total),
                right = formatWithCurrency(payment?.payable_amount ?: 0L),
                rightStyle = AppTypography.amountEmphasis().copy(color = AppColors2.textPrimary())
            )

            renderPaymentInfoList(orderDetailModel = orderDetail, splitOrderTypeName = paymentInfoTitle)

            Divider(color = AppColors2.divider())

            // A section heading row with an empty right side, styled as a title, introduces the
            // order info below the divider.
            PaymentItemView(
                left = StringResourceUtils.getTranslatedString(R.string.order_info),
                right = "",
                leftStyle = AppTypography.sectionTitle().copy(color = AppColors2.textPrimary())
            )

            // Shared fee and order info rows for the same order close the column.
            OrderDetailFeeInfoCommonView(orderDetail)
        }
    }
}
