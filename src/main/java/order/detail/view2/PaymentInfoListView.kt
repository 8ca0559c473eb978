/*
 * Renders the payment section of an order detail screen, with one expandable bill for each pay
 * record in the order's payment info, shown under a divider and a heading row that carries
 * splitOrderTypeName. Each bill's collapsed header shows its payable amount. Expanding it lists
 * the item amount, discounts, taxes, fees, surcharges, vouchers, adjustments, the total, the
 * payment methods, change, cashier and checkout time. The order-level tax-inclusive flag, read
 * once, decides which discount amounts are shown and whether per-dish tax rows appear. Tapping a
 * bill hands that single record to OrderOperationViewModel for printing. When there are no pay
 * records, nothing is drawn.
 */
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
import order.detail.view.PayRecordExpandableView
import theme.AppColors2
import theme.AppTypography
import kotlin.math.absoluteValue

/**
 * Reads all of its data from orderDetailModel, so it recomposes whenever a new model is passed in.
 */
@Composable
internal fun PaymentInfoListView(
    orderDetailModel: OrderDetailModel,
    splitOrderTypeName: String,
) {
    // A null payment gives a null paymentInfo, which makes payRecords null and hides the whole
    // section.
    val paymentInfo = orderDetailModel.payment?.getPaymentInfo()
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so every bill's
    // print action goes to that same instance.
    val operationViewModel = viewModel<OrderOperationViewModel>()
    // When true, the discount rows show their tax-inclusive amounts and the per-dish tax rows are
    // skipped. When false, the discounts show their plain amounts and the positive tax rows are
    // listed.
    val isSalePriceInclusiveTax = orderDetailModel.fare.is_sale_price_inclusive_tax.orFalse()

    val payRecords = paymentInfo?.pay_records

    // The null-or-empty check smart-casts payRecords to non-null inside the block. An empty list
    // draws nothing, not even the divider or the heading.
    if (!payRecords.isNullOrEmpty()) {
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Divider(
                color = AppColors2.divider(),
            )

            // The right text is empty, so this row works only as a heading showing
            // splitOrderTypeName.
            PaymentItemView(
                left = splitOrderTypeName,
                right = "",
                rightStyle = AppTypography.bodyEmphasis().copy(color = AppColors2.textPrimary()),
                leftStyle = AppTypography.subtitle().copy(color = AppColors2.textPrimary()),
            )

            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // The title appends the 1-based position directly to the localized label with no
                // separator, so the third record's title is the label followed by "3".
                payRecords.forEachIndexed { index, payRecord ->
                    PayRecordExpandableView(
                        title = stringResource(R.string.seat_order_bill) + "${index + 1}",
                        amount = payRecord.payable_amount,
                        onClick = {
                            operationViewModel.printAllCheckoutRecord(
                                orderId = orderDetailModel.orderId,
                                records = listOf(payRecord),
                            )
                        },
                    ) {
                        Column(
                            verticalArrangement = Arrangement.spacedBy(16.dp),
                            horizontalAlignment = Alignment.Start,
                        ) {
                            PaymentItemView(
                                left = StringResourceUtils.getTranslatedString(R.string.product_amount),
                                right = PriceFormatter.formatWithCurrency(payRecord.dishes_paid_amount),
                            )
                            // Each special discount gets its own row with a "— " prefix. In
                            // tax-inclusive mode a null total_amount is shown as 0. Otherwise the
                            // row shows amount.
                            payRecord.special_discount_list?.forEach {
                                PaymentItemView(
                                    left = StringResourceUtils.getFormattedString(
                                        R.string.special_name_discount,
                                        it.name,
                                    ),
                                    right = "— " + PriceFormatter.formatWithCurrency(
                                        if (isSalePriceInclusiveTax) it.total_amount ?: 0L else it.amount
                                    ),
                                )
                            }
                            // Whether this row appears depends only on discount_amount, even in
                            // tax-inclusive mode, where the figure shown is discount_total.
                            if (payRecord.discount_amount != 0L) {
                                PaymentItemView(
                                    left = stringResource(R.string.order_discount),
                                    right = "— " + PriceFormatter.formatWithCurrency(
                                        if (isSalePriceInclusiveTax) payRecord.discount_total else payRecord.discount_amount,
                                    ),
                                )
                            }

                            // Per-dish tax rows are built only when sale prices are not
                            // tax-inclusive.
                            if (!isSalePriceInclusiveTax) {
                                payRecord.paid_dishes_taxes?.forEach {
                                    val amount = it.payable_amount
                                    // Taxes whose payable amount is null, zero or negative get no
                                    // row.
                                    if (amount != null && amount > 0) {
                                        // An unnamed tax falls back to the generic localized tax
                                        // label.
                                        val taxName = it.name ?: stringResource(R.string.common_tax)
                                        PaymentItemView(
                                            left = taxName,
                                            right = PriceFormatter.formatWithCurrency(amount),
                                        )
                                    }
                                }
                            }
                            // A missing fee amount counts as 0, so the row is hidden whether the
                            // fee object is absent or its amount is null.
                            payRecord.paid_service_fee?.let { serviceFee ->
                                val amount = serviceFee.amount ?: 0L
                                if (amount > 0) {
                                    // Whether a tax object is present decides the taxable form of
                                    // the label. A missing rate or name is passed on as an empty
                                    // string.
                                    val tax = serviceFee.tax
                                    PaymentItemView(
                                        left = serviceFeeTextFromModel(tax != null, tax?.rate ?: "", tax?.name ?: ""),
                                        right = PriceFormatter.formatWithCurrency(amount),
                                    )
                                }
                            }
                            // This record's paid package fee decides whether the row shows, and
                            // it is also the amount shown.
                            payRecord.paid_package_fee?.takeIf { it.toLong() > 0L }?.let {
                                // The amount is converted with toLong() both for the positive
                                // check and for display.
                                PaymentItemView(
                                    left = stringResource(R.string.print_packing_fee),
                                    right = PriceFormatter.formatWithCurrency(
                                        it.toLong()
                                    ),
                                )
                            }
                            // 特殊附加費
                            payRecord.temporary_charge_list?.forEach { additionalCost ->
                                PaymentItemView(
                                    left = additionalCost.name,
                                    right = PriceFormatter.formatWithCurrency(additionalCost.amount),
                                )
                            }
                            // Every additional cost gets a row whatever its amount. isFeeV2 is
                            // read from the order for each cost, and it chooses the label format
                            // together with the cost's tax details.
                            payRecord.additional_costs?.forEach { additionalCost ->
                                val isFeeV2 = orderDetailModel.isFeeV2()
                                // A null cost name becomes an empty string before the label is
                                // built.
                                PaymentItemView(
                                    left = costWithTaxLabel(
                                        isFeeV2 = isFeeV2,
                                        isTaxable = additionalCost.tax != null,
                                        rate = additionalCost.tax?.rate ?: "",
                                        taxName = additionalCost.tax?.name ?: "",
                                        costName = additionalCost.name.orEmpty(),
                                    ),
                                    right = PriceFormatter.formatWithCurrency(additionalCost.amount),
                                )
                            }
                            // Commission fees are listed with their name and amount, with no
                            // filter on the amount.
                            payRecord.commission_fee_list?.forEach {
                                PaymentItemView(
                                    left = it.name,
                                    right = PriceFormatter.formatWithCurrency(it.amount),
                                )
                            }
                            // A voucher row appears only for a positive total, and it is shown as
                            // a deduction with "— ".
                            payRecord.coupon_total?.takeIf { it.toLong() > 0L }?.let {
                                PaymentItemView(
                                    left = stringResource(R.string.voucher),
                                    right = "— " + PriceFormatter.formatWithCurrency(it.toLong()),
                                )
                            }
                            // The sign shown is the reverse of the stored sign, and the amount is
                            // printed as an absolute value. For example, 150 shows as "— " plus
                            // 150 formatted, and -150 shows as "+ " plus 150 formatted. Zero gives
                            // no row.
                            payRecord.cash_discount_total?.takeIf { it.toLong() != 0L }?.let {
                                PaymentItemView(
                                    left = stringResource(R.string.cash_discount),
                                    right = (if (it.toLong() > 0L) "—" else "+") + " " + PriceFormatter.formatWithCurrency(it.toLong().absoluteValue)
                                )
                            }
                            // round_down_amount is read without a null check. A value of 30 shows
                            // "- " plus 30 formatted, -20 shows "+ " plus 20 formatted, and 0
                            // gives no row.
                            payRecord.round_down_amount
                                .takeIf { it != 0L }
                                ?.let {
                                    PaymentItemView(
                                        left = StringResourceUtils.getTranslatedString(R.string.common_round_down),
                                        right = (if (it > 0L) "-" else "+") + " " + PriceFormatter.formatWithCurrency(it.absoluteValue)
                                    )
                                }
                            // The total repeats payable_amount, the same figure shown in this
                            // bill's collapsed header.
                            PaymentItemView(
                                left = StringResourceUtils.getTranslatedString(R.string.common_total),
                                right = PriceFormatter.formatWithCurrency(payRecord.payable_amount),
                                rightStyle = AppTypography.bodyEmphasis().copy(color = AppColors2.textPrimary()),
                            )
                            // Adds one row for each entry in pay_amount_infos, and the whole
                            // record is passed along with each entry.
                            payRecord.pay_amount_infos?.forEach {
                                PaymentAmountItemView(
                                    payRecord = payRecord,
                                    payInfo = it,
                                )
                            }
                            // Receives the whole record, so what the change row shows is decided
                            // inside that view.
                            PaymentChangeAmountItemView(payRecord)
                            PaymentItemView(
                                left = StringResourceUtils.getTranslatedString(R.string.order_cashier),
                                right = payRecord.cashier_name,
                                rightStyle = AppTypography.caption().copy(color = AppColors2.textSecondary()),
                            )
                            // Giving the left label weight(1f) while the right side keeps a plain
                            // Modifier makes the label take the free width, which pushes the time
                            // to the end of the row. The time comes from pay_at, formatted as
                            // year-month-day hour:minute.
                            PaymentItemView(
                                left = StringResourceUtils.getTranslatedString(R.string.order_checkout_time),
                                right = TimezoneDateManager.formatMillis(
                                    payRecord.pay_at,
                                    "yyyy-MM-dd HH:mm"
                                ),
                                leftModifier = { Modifier.weight(1f) },
                                rightModifier = { Modifier },
                                rightStyle = AppTypography.caption().copy(color = AppColors2.textSecondary()),
                            )
                        }
                    }
                }
            }
        }
    }
}
