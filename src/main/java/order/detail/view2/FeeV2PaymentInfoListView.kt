/*
 * Draws an order's payment breakdown in Compose. It shows a divider, a header row with the
 * caller's split type name, and then one expandable card for each pay record. Each card lists the
 * subtotal, deductions, fees, surcharges, taxes, rounding and total. After those come the amount
 * paid by each method, the change, the cashier and the checkout time. The card's onClick asks the
 * OrderOperationViewModel to print only that record, and nothing is drawn when the payment, its
 * info or its record list is missing or empty.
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
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import fee.FeeType
import fee.appendRateLabel
import fee.serviceFeeNoTaxRateLabel
import order.detail.view.PayRecordExpandableView
import theme.AppColors2
import theme.AppTypography
import kotlin.math.abs

@Composable
fun renderPaymentInfoList(
    orderDetailModel: OrderDetailModel,
    splitOrderTypeName: String,
) {
    val payment = orderDetailModel.payment
    val paymentInfo = payment?.getPaymentInfo()
    val payRecords = paymentInfo?.pay_records
    val viewModel = viewModel<OrderOperationViewModel>()
    // isNullOrEmpty covers a null payment, null payment info, a null list and an empty list in one
    // check. It also smart-casts payRecords to non-null for the loop below.
    if (payRecords.isNullOrEmpty()) return

    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Divider(color = AppColors2.divider())
        // Header row showing the split type name passed in by the caller, with an empty right
        // side.
        PaymentItemView(
            left = splitOrderTypeName,
            right = "",
            leftStyle = AppTypography.bodyStyle().copy(color = AppColors2.textPrimary()),
            rightStyle = AppTypography.titleStyle().copy(color = AppColors2.textPrimary()),
        )

        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The index is zero-based, so the bill number is index + 1. For example, the third
            // record in a normal checkout gets the bill label followed by 3.
            payRecords.forEachIndexed { index, record ->
                // Seat-split bills are titled by their seat number when one is set, otherwise by their position
                val name = if (paymentInfo?.checkout_method == "split_by_seats") {
                    record.seat_number.let {
                        // An empty or whitespace-only seat_number falls back to the positional
                        // bill label. A seat "A2" yields the seat label followed by A2.
                        if (it.isNullOrBlank()) {
                            stringResource(R.string.seat_order_bill) + (index + 1)
                        }else {
                            stringResource(R.string.seat_order_seat) + record.seat_number
                        }
                    }
                } else {
                    stringResource(R.string.seat_order_bill) + (index + 1)
                }

                // The collapsed header shows payable_amount. The click handler wraps this single
                // record in a one-element list together with the order id, so only this bill is
                // printed.
                PayRecordExpandableView(
                    title = name,
                    amount = record.payable_amount,
                    onClick = {
                        viewModel.printAllCheckoutRecord(orderDetailModel.orderId, listOf(record))
                    }
                ) {
                        Column(
                            verticalArrangement = Arrangement.spacedBy(16.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            // The subtotal is the dish total before tax. Discounts, fees and taxes
                            // are listed separately below it.
                            PaymentItemView(
                                left = stringResource(R.string.print_sub_total),
                                right = PriceFormatter.formatWithCurrency(record.dishes_total_excl_tax)
                            )

                            // Discounts and vouchers appear only when strictly positive. Their
                            // amounts are prefixed with a dash so they read as deductions.
                            if (record.discount_total > 0) {
                                PaymentItemView(
                                    left = stringResource(R.string.order_discount),
                                    right = "— ${PriceFormatter.formatWithCurrency(record.discount_total)}"
                                )
                            }

                            val couponTotal = record.coupon_total
                            // coupon_total is nullable, so a null value and zero both hide the
                            // voucher row.
                            if (couponTotal != null && couponTotal > 0) {
                                PaymentItemView(
                                    left = stringResource(R.string.voucher),
                                    right = "— ${PriceFormatter.formatWithCurrency(couponTotal)}"
                                )
                            }

                            val serviceFee = record.paid_service_fee
                            // The service fee row is hidden when the fee object is null or its
                            // amount is null or zero.
                            if (serviceFee != null) {
                                val serviceFeeTotal = serviceFee.amount ?: 0
                                if (serviceFeeTotal > 0) {
                                    // The rate comes from the fee's calculation method value. It
                                    // becomes 0.0 when the method or its value is missing before
                                    // it is passed to the label builder.
                                    val rate = serviceFee.cal_method?.value?.toDouble() ?: 0.0
                                    PaymentItemView(
                                        left = serviceFeeNoTaxRateLabel(rate),
                                        right = PriceFormatter.formatWithCurrency(serviceFeeTotal)
                                    )
                                }
                            }

                            // Every additional cost gets a row regardless of its amount. Only
                            // costs whose taken_type is not the fixed-amount type carry their rate
                            // into the label. A cost with no cal_method passes the inequality test
                            // and ends up with rate 0.0, while fixed-amount costs always pass 0.0.
                            record.additional_costs?.forEach { cost ->
                                val rateLabel = if (cost.cal_method?.taken_type != FeeType.fixedAmountType) {
                                    cost.cal_method?.value?.toDouble() ?: 0.0
                                } else {
                                    0.0
                                }
                                PaymentItemView(
                                    left = appendRateLabel(cost.name.orEmpty(), rateLabel),
                                    right = PriceFormatter.formatWithCurrency(cost.amount)
                                )
                            }

                            // Temporary charges and commissions are listed as-is with their own
                            // names. There is no check on the amount, so zero-value entries also
                            // get rows.
                            record.temporary_charge_list?.forEach { charge ->
                                PaymentItemView(
                                    left = charge.name,
                                    right = PriceFormatter.formatWithCurrency(charge.amount)
                                )
                            }

                            record.commission_fee_list?.forEach { commission ->
                                PaymentItemView(
                                    left = commission.name,
                                    right = PriceFormatter.formatWithCurrency(commission.amount)
                                )
                            }

                            // The row is shown only when this record has a positive
                            // paid_package_fee, and it displays that record's own paid amount.
                            val packageFee = record.paid_package_fee
                            if (packageFee != null && packageFee > 0) {
                                val amount = packageFee
                                PaymentItemView(
                                    left = stringResource(R.string.print_packing_fee),
                                    right = PriceFormatter.formatWithCurrency(amount)
                                )
                            }

                            // A tax with a null or non-positive amount is skipped. The label text
                            // comes from nameWithRate.
                            record.paid_taxes?.forEach { tax ->
                                val taxAmount = tax.amount ?: 0
                                if (taxAmount > 0) {
                                    PaymentItemView(
                                        left = tax.nameWithRate,
                                        right = PriceFormatter.formatWithCurrency(taxAmount)
                                    )
                                }
                            }

                            val roundDownAmount = record.round_down_amount
                            // Zero rounding hides the row. A positive round_down_amount means
                            // money was taken off, so it is shown with "-". A negative one is
                            // shown with "+". The magnitude comes from abs, so 3 shows as "- "
                            // plus formatted 3, and -2 shows as "+ " plus formatted 2.
                            if (roundDownAmount != 0L) {
                                val sign = if (roundDownAmount > 0) "-" else "+"
                                PaymentItemView(
                                    left = StringResourceUtils.getTranslatedString(R.string.common_round_down),
                                    right = "$sign ${PriceFormatter.formatWithCurrency(abs(roundDownAmount))}"
                                )
                            }


                            // The total row repeats the same payable_amount shown in the card
                            // header, styled as a title.
                            PaymentItemView(
                                left = StringResourceUtils.getTranslatedString(R.string.common_total),
                                right = PriceFormatter.formatWithCurrency(record.payable_amount),
                                rightStyle = AppTypography.titleStyle().copy(color = AppColors2.textPrimary()),
                            )

                            // One row for each payment method entry on the record. The change row
                            // follows and is invoked for every record, whatever entries exist.
                            record.pay_amount_infos?.forEach { payment ->
                                PaymentAmountItemView(record, payment)
                            }
                            PaymentChangeAmountItemView(record)

                            // The cashier name is shown in the smaller secondary caption style.
                            PaymentItemView(
                                left = StringResourceUtils.getTranslatedString(R.string.order_cashier),
                                right = record.cashier_name,
                                rightStyle = AppTypography.captionStyle().copy(color = AppColors2.secondaryText()),
                            )
                            // pay_at is formatted as epoch milliseconds into a minute-precision
                            // timestamp. The left label takes the remaining width through
                            // weight(1f), while the right side keeps its natural width.
                            PaymentItemView(
                                left = StringResourceUtils.getTranslatedString(R.string.order_checkout_time),
                                right = TimezoneDateManager.formatMillis(record.pay_at, "yyyy-MM-dd HH:mm"),
                                leftModifier = { Modifier.weight(1f) },
                                rightModifier = { Modifier },
                                rightStyle = AppTypography.captionStyle().copy(color = AppColors2.secondaryText()),
                            )
                        }
                }
            }
        }
    }
}
