/*
 * Renders a shift's fee summary and tax summary as labeled amount rows from a nullable Summary,
 * and draws nothing when summary is null. Each row comes from ShiftDetailItemView under
 * ShiftDetailTitleView headers, with amounts passed through PriceFormatter.formatWithCurrency.
 * Most optional fee rows appear only when their value is present and positive, while the product
 * amount, discount, temporary charge, refund, actual sales and actual tax rows are shown whenever
 * a summary exists. Tapping the discount row only writes state into the DiscountListViewModel
 * obtained here. Dashed dividers separate fees, totals and taxes.
 */
package app.schedule.filter

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.PriceFormatter
import com.fensaren.data.change_schedule.model.Summary
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.discount.DiscountListViewModel
import theme.AppColors2
import ui.common.CommonDashDivider

@Composable
fun FeeV2SummaryDetailView(shiftId: String, summary: Summary?) {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so other
    // composables under the same owner see the fields written by the discount click handler; it is
    // obtained before the null check on summary.
    val discountListViewModel: DiscountListViewModel = viewModel()
    summary?.let { safeSummary ->

        // Fee Summary
        ShiftDetailTitleView(
            title = stringResource(R.string.print_summary),
            subtitle = stringResource(R.string.shift_summary_subtitle)
        )
        // A null dishes_total_excl_tax shows the formatted zero instead of hiding the row.
        ShiftDetailItemView(
            stringResource(R.string.new_fee_product_amount),
            PriceFormatter.formatWithCurrency(safeSummary.dishes_total_excl_tax ?: 0L),
            modifier = Modifier.padding(top = 12.dp)
        )

        // Order Discount
        ShiftDetailItemView(
            stringResource(R.string.pay_order_discount_amount),
            "- " + PriceFormatter.formatWithCurrency(safeSummary.discountAmount),
            showDetail = (safeSummary.discountAmount > 0)
        ) {
            // The click only sets isLoading and then shiftId on the view model; showDetail is
            // passed true only when discountAmount is above zero.
            discountListViewModel.isLoading = true
            discountListViewModel.shiftId = shiftId
        }

        // Coupon Codes
        safeSummary.coupon_total_amount?.let { couponPrice ->
            if (couponPrice > 0) {
                ShiftDetailItemView(
                    stringResource(R.string.voucher_total),
                    PriceFormatter.formatWithCurrency(couponPrice)
                )
            }
        }

        // Service Fee
        safeSummary.service_fee?.let {
            // A null amount counts as zero, so a service_fee object with a null amount produces no
            // row.
            if ((it.amount ?: 0) > 0) {
                ShiftDetailItemView(
                    stringResource(R.string.common_service_fee_no_tax),
                    PriceFormatter.formatWithCurrency(it.amount ?: 0)
                )
            }
        }

        // Gratuity
        safeSummary.gratuity?.let {
            if (it > 0) {
                ShiftDetailItemView(
                    stringResource(R.string.new_print_gratuity_amount),
                    PriceFormatter.formatWithCurrency(it)
                )
            }
        }

        // Additional Costs
        safeSummary.additional_costs_amount?.let {
            if (it > 0) {
                ShiftDetailItemView(
                    stringResource(R.string.new_fee_additional_charge),
                    PriceFormatter.formatWithCurrency(it)
                )
            }
        }

        // Unlike the surrounding fee rows, the temporary charge row is shown even when its amount
        // is zero.
        ShiftDetailItemView(
            stringResource(R.string.common_temporary_charge),
            PriceFormatter.formatWithCurrency(safeSummary.temporary_charge_amount)
        )
        safeSummary.package_fee?.let {
            if (it > 0)
                ShiftDetailItemView(
                    stringResource(R.string.common_packing_fee),
                    PriceFormatter.formatWithCurrency(it)
                )
        }
        safeSummary.commission_fee_amount?.let {
            if (it > 0)
                ShiftDetailItemView(
                    stringResource(R.string.print_commission_fee),
                    PriceFormatter.formatWithCurrency(it)
                )
        }

        // A zero amount hides the row, and the sign is inverted for display: -3 shows "+ " before
        // the formatted 3, while 5 shows "- " before the formatted 5.
        if (safeSummary.round_down_total_amount != 0L) {
            ShiftDetailItemView(
                stringResource(R.string.common_round_down),
                if (safeSummary.round_down_total_amount < 0) {
                    "+ ${
                        PriceFormatter.formatWithCurrency(
                            kotlin.math.abs(
                                safeSummary.round_down_total_amount
                            )
                        )
                    }"
                } else {
                    "- ${
                        PriceFormatter.formatWithCurrency(
                            kotlin.math.abs(
                                safeSummary.round_down_total_amount
                            )
                        )
                    }"
                }
            )
        }

        CommonDashDivider(modifier = Modifier.padding(bottom = 24.dp))
        // The subtotal row appears whenever sub_total is non-null, including zero or negative
        // values.
        safeSummary.sub_total?.let {
            ShiftDetailItemView(
                stringResource(R.string.print_report_sub_total),
                PriceFormatter.formatWithCurrency(it),
                bold = true
            )
        }

        // The refund row is always prefixed with a minus, so a null refund displays as "- "
        // followed by the formatted zero.
        ShiftDetailItemView(
            stringResource(R.string.new_fee_refund_amount_exc_tax),
            "- ${PriceFormatter.formatWithCurrency(safeSummary.refund_amount_excl_tax ?: 0L)}",
            bold = true
        )

        ShiftDetailItemView(
            stringResource(R.string.print_actual_sales),
            if (safeSummary.netSales >= 0L) {
                // A negative netSales is shown as "- " plus its absolute value, so the formatter
                // receives only non-negative values in both branches.
                PriceFormatter.formatWithCurrency(safeSummary.netSales)
            } else {
                "- ${PriceFormatter.formatWithCurrency(kotlin.math.abs(safeSummary.netSales))}"
            },
            bold = true,
            color = AppColors2.emphasisText
        )
        CommonDashDivider(modifier = Modifier.padding(bottom = 24.dp))

        // Tax Summary
        ShiftDetailTitleView(
            title = stringResource(R.string.new_fee_tax_summary)
        )

        Spacer(modifier = Modifier.height(12.dp))
        // The taxes list is walked twice, so all taxable-base rows come before all tax-amount
        // rows; entries whose value is null or not positive are skipped in each pass.
        safeSummary.taxes?.forEach {
            if ((it.taxable_amount ?: 0) > 0) {
                ShiftDetailItemView(
                    stringResource(R.string.new_fee_taxable) + "(${it.name})",
                    PriceFormatter.formatWithCurrency(it.taxable_amount ?: 0)
                )
            }
        }

        safeSummary.taxes?.forEach {
            if ((it.amount ?: 0) > 0) {
                // A null nameWithRate gives an empty label rather than skipping the row.
                ShiftDetailItemView(
                    it.nameWithRate.orEmpty(), PriceFormatter.formatWithCurrency(it.amount ?: 0)
                )
            }
        }

        // The tax from refund orders is listed with a minus only when it is positive.
        if ((safeSummary.refund_order_tax ?: 0L) > 0) {
            ShiftDetailItemView(
                stringResource(R.string.new_fee_tax_from_refund_order),
                "- ${PriceFormatter.formatWithCurrency(safeSummary.refund_order_tax ?: 0L)}"
            )
        }

        // A null payable_tax is treated as zero, and a negative one is shown with a leading minus
        // and its absolute value, as with net sales.
        val actualTax = safeSummary.payable_tax ?: 0L
        ShiftDetailItemView(
            stringResource(R.string.new_fee_actual_tax),
            if (actualTax >= 0) {
                PriceFormatter.formatWithCurrency(actualTax)
            } else {
                "- ${PriceFormatter.formatWithCurrency(kotlin.math.abs(actualTax))}"
            },
            color = AppColors2.emphasisText
        )

        CommonDashDivider(modifier = Modifier.padding(bottom = 24.dp))
    }
}
