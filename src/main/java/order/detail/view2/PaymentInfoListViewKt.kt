package order.detail.view2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.PriceFormatter
import app.common.util.StringResourceUtils
import app.format.TimezoneDateManager
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.getPaymentInfo
import com.fensaren.data.order.model.detail_v2.ext.isFeeV2
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import ext.orFalse
import fee.costWithTaxLabel
import fee.serviceFeeTextFromModel
import order.detail.view.PayRecordExpandable
import theme.AppColors2
import theme.AppTypography
import kotlin.math.absoluteValue

@Composable
internal fun PaymentInfoListView(
    orderDetailModel: OrderDetailModel,
    splitOrderTypeName: String,
) {
    val paymentInfo = orderDetailModel.payment?.getPaymentInfo()
    val operationViewModel = viewModel<OrderOperationViewModel>()
    // A missing flag counts as false, so amounts are treated as excluding tax and the tax rows
    // below are listed.
    val isSalePriceInclusiveTax = orderDetailModel.fare.is_sale_price_inclusive_tax.orFalse()

    val payRecords = paymentInfo?.pay_records

    // Nothing is drawn when the order has no payment or no pay records, not even the divider or
    // the header row.
    if (!payRecords.isNullOrEmpty()) {
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Divider(
                color = AppColors2.divider(),
            )

            PaymentItemView(
                title = splitOrderTypeName,
                value = "",
                valueTextStyle = AppTypography.bodyEmphasis().copy(color = AppColors2.textPrimary()),
                payAtTextStyle = AppTypography.subtitle().copy(color = AppColors2.textPrimary()),
            )

            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Bills are numbered from 1, so index 0 gets the title suffix "1" and index 2 gets
                // "3".
                payRecords.forEachIndexed { index, payRecord ->
                    PayRecordExpandable(
                        title = stringResource(R.string.seat_order_bill) + "${index + 1}",
                        detailMoney = payRecord.payable_amount,
                        onClickPrint = {
                            operationViewModel.printAllCheckoutRecord(
                                orderId = orderDetailModel.orderId,
                                payRecords = listOf(payRecord),
                            )
                        },
                    ) {
                        Column(
                            verticalArrangement = Arrangement.spacedBy(16.dp),
                            horizontalAlignment = Alignment.Start,
                        ) {
                            PaymentItemView(
                                title = StringResourceUtils.getTranslatedString(R.string.product_amount),
                                value = PriceFormatter.formatWithCurrency(payRecord.dishes_paid_amount),
                            )
                            // With tax-inclusive prices the tax-inclusive total is shown.
                            // Otherwise the pre-tax amount is shown, and tax then appears on its
                            // own rows.
                            payRecord.special_discount_list?.forEach {
                                PaymentItemView(
                                    title = StringResourceUtils.getFormattedString(
                                        R.string.special_name_discount,
                                        it.name,
                                    ),
                                    value = "— " + PriceFormatter.formatWithCurrency(
                                        if (isSalePriceInclusiveTax) it.total_amount else it.amount
                                    ),
                                )
                            }
                            // The row is skipped only when the pre-tax discount is zero, even when
                            // tax-inclusive pricing would show discount_total.
                            if (payRecord.discount_amount != 0L) {
                                PaymentItemView(
                                    title = stringResource(R.string.order_discount),
                                    value = "— " + PriceFormatter.formatWithCurrency(
                                        if (isSalePriceInclusiveTax) payRecord.discount_total else payRecord.discount_amount,
                                    ),
                                )
                            }

                            // Tax rows appear only for tax-exclusive pricing, because
                            // tax-inclusive amounts above already contain the tax.
                            if (!isSalePriceInclusiveTax) {
                                payRecord.paid_dishes_taxes?.forEach {
                                    val amount = it.payable_amount
                                    // Tax entries with a null, zero or negative payable amount are
                                    // hidden. A null name falls back to the generic tax label.
                                    if (amount != null && amount > 0) {
                                        val taxName = it.name ?: stringResource(R.string.common_tax)
                                        PaymentItemView(
                                            title = taxName,
                                            value = PriceFormatter.formatWithCurrency(amount),
                                        )
                                    }
                                }
                            }
                            payRecord.paid_service_fee?.let { serviceFee ->
                                val amount = serviceFee.amount ?: 0L
                                if (amount > 0) {
                                    val tax = serviceFee.tax
                                    PaymentItemView(
                                        title = serviceFeeTextFromModel(tax != null, tax?.rate ?: "", tax?.name ?: ""),
                                        value = PriceFormatter.formatWithCurrency(amount),
                                    )
                                }
                            }
                            // This record's paid package fee decides whether the row shows, but
                            // the amount shown is the order-level fare package fee, or 0 when that
                            // is null.
                            payRecord.paid_package_fee?.takeIf { it.toLong() > 0L }?.let {
                                PaymentItemView(
                                    title = stringResource(R.string.print_packing_fee),
                                    value = PriceFormatter.formatWithCurrency(
                                        orderDetailModel.fare.package_fee ?: 0L
                                    ),
                                )
                            }
                            // 特殊附加費
                            payRecord.temporary_charge_list?.forEach { additionalCost ->
                                PaymentItemView(
                                    title = additionalCost.name,
                                    value = PriceFormatter.formatWithCurrency(additionalCost.amount),
                                )
                            }
                            payRecord.additional_costs?.forEach { additionalCost ->
                                val isFeeV2 = orderDetailModel.isFeeV2()
                                PaymentItemView(
                                    title = costWithTaxLabel(
                                        isFeeV2 = isFeeV2,
                                        hasTax = additionalCost.tax != null,
                                        taxRatePercent = additionalCost.tax?.rate ?: "",
                                        taxName = additionalCost.tax?.name ?: "",
                                        costName = additionalCost.name,
                                    ),
                                    value = PriceFormatter.formatWithCurrency(additionalCost.amount),
                                )
                            }
                            payRecord.commission_fee_list?.forEach {
                                PaymentItemView(
                                    title = it.name,
                                    value = PriceFormatter.formatWithCurrency(it.amount),
                                )
                            }
                            // Vouchers show only when the total is positive, and always as a
                            // deduction.
                            payRecord.coupon_total?.takeIf { it.toLong() > 0L }?.let {
                                PaymentItemView(
                                    title = stringResource(R.string.voucher),
                                    value = "— " + PriceFormatter.formatWithCurrency(it.toLong()),
                                )
                            }
                            // A positive cash discount is a deduction. A negative one is added:
                            // -50 shows as "+" followed by the formatted 50.
                            payRecord.cash_discount_total?.takeIf { it.toLong() != 0L }?.let {
                                PaymentItemView(
                                    title = stringResource(R.string.cash_discount),
                                    value = (if (it.toLong() > 0L) "—" else "+") + " " + PriceFormatter.formatWithCurrency(it.toLong().absoluteValue)
                                )
                            }
                            // A positive rounding amount was taken off and gets a minus; a
                            // negative one gets "+". The absolute value is formatted in both
                            // cases.
                            payRecord.round_down_amount
                                .takeIf { it != 0L }
                                ?.let {
                                    PaymentItemView(
                                        title = StringResourceUtils.getTranslatedString(R.string.common_round_down),
                                        value = (if (it > 0L) "-" else "+") + " " + PriceFormatter.formatWithCurrency(it.absoluteValue)
                                    )
                                }
                            // The total row always follows every adjustment row, so it reads as
                            // the result of the lines above.
                            PaymentItemView(
                                title = StringResourceUtils.getTranslatedString(R.string.common_total),
                                value = PriceFormatter.formatWithCurrency(payRecord.payable_amount),
                                valueTextStyle = AppTypography.bodyEmphasis().copy(color = AppColors2.textPrimary()),
                            )
                            // Each payment method used for this bill gets its own row, and the
                            // change row comes after them.
                            payRecord.pay_amount_infos?.forEach {
                                PaymentAmountItemView(
                                    payRecord = payRecord,
                                    payInfo = it,
                                )
                            }
                            PaymentChangeAmountItemView(payRecord)
                            PaymentItemView(
                                title = StringResourceUtils.getTranslatedString(R.string.order_cashier),
                                value = payRecord.cashier_name,
                                valueTextStyle = AppTypography.caption().copy(color = AppColors2.textSecondary()),
                            )
                            // Checkout time uses the pattern "yyyy-MM-dd HH:mm", with no seconds.
                            PaymentItemView(
                                title = StringResourceUtils.getTranslatedString(R.string.order_checkout_time),
                                value = TimezoneDateManager.formatMillis(
                                    payRecord.pay_at,
                                    "yyyy-MM-dd HH:mm"
                                ),
                                modifier = { Modifier.weight(1f) },
                                valueModifier = { Modifier },
                                valueTextStyle = AppTypography.caption().copy(color = AppColors2.textSecondary()),
                            )
                        }
                    }
                }
            }
        }
    }
}
