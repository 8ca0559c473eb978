/*
 * Turns a ShiftPrintContentModel into a flat, ordered list of PrintRow values for a shift
 * settlement receipt, and can first rewrite the model's cash drawer figures. adjustCashDrawer
 * returns a new model whose output can be passed to buildReceiptRows. It reads the model's
 * formatted amount strings with parseAmount and writes replacements with formatSignedAmount, so
 * the new text keeps the shape of the old text. buildReceiptRows walks the optional summaries in a
 * fixed order. It drops zero or blank amounts through isNonZeroAmount and hasAnyValue, and leaves
 * out any section that ends up with no rows.
 */
package app.print.report

import com.fensaren.data.change_schedule.model.ShiftPrintContentModel
import com.fensaren.data.printer.template.GalneZaPrintRowType
import com.fensaren.module_data.R
import app.common.util.PriceFormatter

import attendance.AttendanceStateStore

import app.format.TimezoneDateManager
import app.utils.ResourceHelper

import kotlin.math.abs

/**
 * Builds the printable shift settlement receipt rows from [ShiftPrintContentModel].
 * The output is a flat list of [PrintRow]s (title, section headers, two/three-column rows, dividers).
 */
object ShiftReceiptBuilder {

    /**
     * Deducts [employeeClockedInTotalSales] from the pay-out and, when [expectedCash] is given,
     * replaces the expected cash and recalculates the over/short amount.
     */
    fun adjustCashDrawer(
        data: ShiftPrintContentModel,
        expectedCash: Long?,
        employeeClockedInTotalSales: Long,
    ): ShiftPrintContentModel {
        // With no cash drawer summary there is nothing to adjust, so the same instance is returned
        // unchanged.
        val summary = data.cash_drawer_summary ?: return data
        // A zero deduction reuses the original summary object, and the later !== checks rely on
        // that identity to tell whether pay_out was rewritten. Example: a pay_out parsing to 5000
        // with employeeClockedInTotalSales 2000 yields 3000, formatted like the old pay_out text.
        // An unparseable pay_out counts as 0 and gives -2000.
        val adjustedSummary = if (employeeClockedInTotalSales == 0L) {
            summary
        } else {
            summary.copy(
                pay_out = formatSignedAmount(
                    source = summary.pay_out,
                    valueInCents = (parseAmount(summary.pay_out) ?: 0L) - employeeClockedInTotalSales,
                ),
            )
        }
        // Without a local expected cash, only the pay_out change is applied, if there is one.
        // Otherwise the original data is returned at the end.
        if (expectedCash == null) {
            if (adjustedSummary !== summary) {
                return data.copy(cash_drawer_summary = adjustedSummary)
            }
        } else {
            // backendExpected is null when expected_cash is blank, "-" or has no digits. A null
            // differs from any given expectedCash, so it forces a rewrite.
            val backendExpected = parseAmount(adjustedSummary.expected_cash)
            if (backendExpected != expectedCash || adjustedSummary !== summary) {
                val actualEnding = parseAmount(adjustedSummary.actual_ending_cash)
                // expectedDifference is how far the local expected cash sits above the model's
                // value. It is null when the model has no parseable expected cash.
                val expectedDifference = backendExpected?.let { expectedCash - it }
                val backendOverOrShort = parseAmount(adjustedSummary.over_or_short_amount)
                // When the two expected values agree, the original text is kept as is, because
                // only a pay_out change led here.
                val expectedCashText = if (backendExpected == expectedCash) {
                    adjustedSummary.expected_cash
                } else {
                    formatSignedAmount(adjustedSummary.expected_cash, expectedCash)
                }
                // Over/short is chosen in priority order: unchanged when expected cash agrees,
                // then actual ending minus the new expected, then a shift by expectedDifference.
                // Example: backend expected 10000, local 12000 and actual 11500 give -500, printed
                // with a leading "-" and later labelled short. With no actual ending but a backend
                // over/short of -300, the result is -300 - 2000 = -2300.
                val updatedOverOrShort = when {
                    backendExpected == expectedCash -> adjustedSummary.over_or_short_amount
                    // Falls back to expected_cash as the shape template when over_or_short_amount
                    // is null.
                    actualEnding != null -> formatSignedAmount(
                        source = adjustedSummary.over_or_short_amount ?: adjustedSummary.expected_cash,
                        valueInCents = actualEnding - expectedCash,
                    )
                    expectedDifference != null && backendOverOrShort != null -> formatSignedAmount(
                        source = adjustedSummary.over_or_short_amount,
                        valueInCents = backendOverOrShort - expectedDifference,
                    )
                    else -> adjustedSummary.over_or_short_amount
                }
                // Only expected_cash, over_or_short_amount and pay_out can change; copy carries
                // over every other field.
                return data.copy(
                    cash_drawer_summary = adjustedSummary.copy(
                        expected_cash = expectedCashText,
                        over_or_short_amount = updatedOverOrShort,
                    ),
                )
            }
        }
        return data
    }

    /** Builds the receipt rows; sections without any rows are left out. */
    fun buildReceiptRows(
        data: ShiftPrintContentModel,
        textProvider: (Int) -> String = { ResourceHelper.getString(it) },
        printTime: String = TimezoneDateManager.formatMillis(System.currentTimeMillis(), "MM-dd hh:mm a"),
    ): List<PrintRow> = buildList {
        // Every label goes through textProvider, so the default resource lookup can be replaced.
        // The printTime default is evaluated on each call.
        fun Int.text(): String = textProvider(this)

        fun title(value: String) {
            add(PrintRow(GalneZaPrintRowType.Title, value, emphasized = true))
        }

        fun divider() {
            add(PrintRow(GalneZaPrintRowType.Divider))
        }

        // title, divider and addSectionIfNotEmpty belong to the outer buildList, so they always
        // append to the final receipt, even when called near a nested builder. A section adds a
        // divider, a bold header and then its rows, in that order.
        fun addSectionIfNotEmpty(titleRes: Int, rows: List<PrintRow>) {
            if (rows.isEmpty()) return
            divider()
            add(PrintRow(GalneZaPrintRowType.Section, titleRes.text(), emphasized = true))
            addAll(rows)
        }

        // twoColumns and threeColumns are extensions on MutableList, so inside each section's
        // buildList they append to that section's own list, not to the receipt.
        fun MutableList<PrintRow>.twoColumns(
            labelRes: Int,
            value: String?,
            bold: Boolean = false,
            force: Boolean = false,
        ) {
            // force prints the row even for a blank, "-" or zero value, and a null value then
            // shows as an empty string.
            if (!force && !isNonZeroAmount(value)) return
            add(
                PrintRow(
                    GalneZaPrintRowType.TwoColumns,
                    labelRes.text(),
                    value.orEmpty(),
                    emphasized = bold,
                ),
            )
        }

        fun MutableList<PrintRow>.threeColumns(
            first: String,
            second: String?,
            third: String?,
            bold: Boolean = false,
            force: Boolean = false,
        ) {
            // A three-column row is kept when either the quantity or the amount is non-zero. For
            // example, quantity "0" with amount "$5.00" still prints.
            if (!force && !hasAnyValue(second, third)) return
            add(
                PrintRow(
                    GalneZaPrintRowType.ThreeColumns,
                    first,
                    second.orEmpty(),
                    third.orEmpty(),
                    bold,
                ),
            )
        }

        fun MutableList<PrintRow>.addLocalizedRowIfNotBlank(resourceId: Int, value: String?) {
            // Shift info fields are text, not amounts, so only blank and "-" are dropped and a
            // value of "0" is kept.
            if (value.isNullOrBlank() || value == "-") return
            add(PrintRow(GalneZaPrintRowType.TwoColumns, resourceId.text(), value))
        }

        fun MutableList<PrintRow>.addRowIfPresent(label: String, value: String?) {
            if (isBlankValue(value)) return
            add(PrintRow(GalneZaPrintRowType.TwoColumns, label, value.orEmpty()))
        }

        // The title is always the first row, with no divider above it.
        title(R.string.shift_receipt.text())

        data.shift_info?.let { shift ->
            addSectionIfNotEmpty(
                titleRes = R.string.shift_shift_info,
                rows = buildList {
                    addLocalizedRowIfNotBlank(R.string.shift_staff_name, shift.staff)
                    addLocalizedRowIfNotBlank(R.string.shift_role, shift.role)
                    addLocalizedRowIfNotBlank(R.string.shift_start_shift, shift.start_time)
                    addLocalizedRowIfNotBlank(R.string.shift_ending_shift_label, shift.end_time)
                    addLocalizedRowIfNotBlank(R.string.shift_duration, shift.duration)
                },
            )
        }

        data.sales_summary?.let { sales ->
            addSectionIfNotEmpty(
                titleRes = R.string.shift_sales_summary,
                rows = buildList {
                    // Items and gross receipts are forced, so a non-null sales summary always
                    // yields a section, even when every amount is zero.
                    twoColumns(R.string.shift_items, sales.sales_items, force = true)
                    twoColumns(R.string.eod_print_positive_adjustments, sales.positive_adjustments)
                    twoColumns(R.string.eod_print_auto_pricing_charges, sales.auto_pricing_charges)
                    twoColumns(R.string.eod_print_gross_sales, sales.gross_sales, bold = true)
                    twoColumns(R.string.shift_discounts, sales.discounts)
                    twoColumns(R.string.end_refund, sales.adjustments)
                    twoColumns(R.string.eod_print_net_sales, sales.net_sales, bold = true)
                    twoColumns(R.string.shift_non_revenue_items, sales.non_revenue_items)
                    twoColumns(R.string.shift_non_revenue_discounts, sales.non_revenue_discounts)
                    twoColumns(R.string.eod_non_revenue_refund, sales.non_revenue_adjustments)
                    twoColumns(R.string.eod_print_non_revenue_temporary_charges, sales.non_revenue_temporary_charges)
                    twoColumns(R.string.eod_print_non_revenue_items_net, sales.non_revenue_items_net, bold = true)
                    twoColumns(R.string.shift_taxes, sales.taxes)
                    twoColumns(R.string.eod_print_transaction_fee, sales.transaction_fee)
                    twoColumns(R.string.shift_service_charge, sales.service_fee)
                    twoColumns(R.string.shift_tips, sales.tips)
                    twoColumns(R.string.eod_print_gross_receipts, sales.gross_receipts, bold = true, force = true)
                },
            )
        }

        data.payment_summary?.let { payment ->
            addSectionIfNotEmpty(
                titleRes = R.string.end_payment_summary,
                rows = buildList {
                    payment.details.orEmpty().forEach { detail ->
                        threeColumns(detail.channel.orEmpty(), detail.quantity, detail.amount)
                    }
                    // The forced totals row keeps the payment section present whenever
                    // payment_summary is non-null, even when it has no details.
                    threeColumns(
                        first = R.string.eod_total_transactions.text(),
                        second = payment.quantity_total,
                        third = payment.amount_total,
                        bold = true,
                        force = true,
                    )
                },
            )
        }

        data.cash_drawer_summary?.let { cashDrawer ->
            addSectionIfNotEmpty(
                titleRes = R.string.shift_cash_drawer,
                rows = buildList {
                    twoColumns(R.string.shift_starting_cash, cashDrawer.starting_cash)
                    twoColumns(R.string.shift_cash_transactions, cashDrawer.cash_transactions)
                    twoColumns(R.string.shift_cash_refunds, cashDrawer.cash_refunds)
                    twoColumns(R.string.shift_pay_in, cashDrawer.pay_in)
                    twoColumns(R.string.shift_pay_out, cashDrawer.pay_out)
                    twoColumns(R.string.eod_print_expected_cash, cashDrawer.expected_cash, bold = true)
                    twoColumns(R.string.shift_actual_ending_cash, cashDrawer.actual_ending_cash, bold = true)
                    // The label depends only on whether the text contains '-': "-$5.00" is
                    // labelled short and "$5.00" over. twoColumns drops the row when the amount is
                    // null, blank or zero.
                    twoColumns(
                        labelRes = if (cashDrawer.over_or_short_amount?.contains('-') == true) {
                            R.string.print_short
                        } else {
                            R.string.print_over
                        },
                        value = cashDrawer.over_or_short_amount,
                        bold = true,
                    )
                },
            )
        }

        data.delivery_summary?.let { delivery ->
            addSectionIfNotEmpty(
                titleRes = R.string.delivery_summary,
                rows = buildList {
                    // Delivery values such as counts and average time print whenever they are not
                    // blank or "-", zero included.
                    fun appendIfPresent(labelRes: Int, value: String?) {
                        if (isBlankValue(value)) return
                        add(
                            PrintRow(
                                GalneZaPrintRowType.TwoColumns,
                                labelRes.text(),
                                value.orEmpty(),
                            ),
                        )
                    }

                    appendIfPresent(R.string.deliver_orders, delivery.delivery_order_amount)
                    appendIfPresent(R.string.complete_orders, delivery.completed_amount)
                    appendIfPresent(R.string.delivery_fee, delivery.delivery_fee)
                    appendIfPresent(R.string.cash_on_delivery, delivery.cod_amount)
                    appendIfPresent(R.string.avg_delivery_time, delivery.delivery_duration_avg)
                },
            )
        }

        data.tips_summary?.let { tips ->
            addSectionIfNotEmpty(
                titleRes = R.string.shift_tips_summary,
                rows = buildList {
                    val cashTipValue = tips.cash_tips
                    val cardTipValue = tips.credit_card_tips
                    // When either cash or card tips are given, separate rows replace the single
                    // tips row. Each given one is forced, so a zero still prints. The combined
                    // tips row appears only when both are blank.
                    if (!cashTipValue.isNullOrBlank() || !cardTipValue.isNullOrBlank()) {
                        if (!cashTipValue.isNullOrBlank()) {
                            twoColumns(R.string.shift_cash_tips, tips.cash_tips, force = true)
                        }
                        if (!cardTipValue.isNullOrBlank()) {
                            twoColumns(R.string.shift_credit_card_tips, tips.credit_card_tips, force = true)
                        }
                    } else {
                        twoColumns(R.string.shift_tips, tips.tips)
                    }
                    twoColumns(R.string.eod_print_gratuity, tips.gratuity)
                    twoColumns(R.string.eod_total_tips, tips.total, bold = true)
                },
            )
        }

        // This section needs both the feature flag and a tips summary, so a settlement without
        // tips_summary is never printed.
        if (AttendanceStateStore.isCreditCardTipsEnabled() && data.tips_summary != null) {
            data.credit_card_tips_settlement?.let { settlement ->
                addSectionIfNotEmpty(
                    titleRes = R.string.shift_cc_tips_settlement,
                    rows = buildList {
                        settlement.details.orEmpty().forEach { detail ->
                            val employeeName = detail.employee_name?.takeIf { it.isNotBlank() }
                            val amount = detail.amount?.takeIf { it.isNotBlank() }
                            // A detail prints if it has a name or an amount. A missing name shows
                            // "-", and a missing amount leaves an empty column. These amounts skip
                            // the zero check.
                            if (employeeName != null || amount != null) {
                                add(
                                    PrintRow(
                                        GalneZaPrintRowType.TwoColumns,
                                        employeeName ?: "-",
                                        amount ?: "",
                                    ),
                                )
                            }
                        }
                        if (!settlement.total_paid.isNullOrBlank()) {
                            add(
                                PrintRow(
                                    GalneZaPrintRowType.TwoColumns,
                                    R.string.shift_cc_tips_total_paid.text(),
                                    settlement.total_paid,
                                    emphasized = true,
                                ),
                            )
                        }
                    },
                )
            }
        }

        data.gift_card_summary?.let { giftCards ->
            addSectionIfNotEmpty(
                titleRes = R.string.shift_gift_card_summary,
                rows = buildList {
                    threeColumns(R.string.shift_gift_card_sales.text(), giftCards.sales_quantity, giftCards.sales_amount)
                    threeColumns(R.string.shift_gift_card_reload.text(), giftCards.reload_quantity, giftCards.reload_amount)
                    threeColumns(R.string.shift_gift_card_redemptions.text(), giftCards.redemptions_quantity, giftCards.redemptions_amount)
                    threeColumns(R.string.shift_gift_card_refunds.text(), giftCards.refunds_quantity, giftCards.refunds_amount)
                },
            )
        }

        data.special_case_summary?.let { specialCase ->
            addSectionIfNotEmpty(
                titleRes = R.string.shift_special_case,
                rows = buildList {
                    twoColumns(R.string.print_cancel_order, specialCase.cancel_order)
                    twoColumns(R.string.shift_cancel_products, specialCase.cancel_products)
                    twoColumns(R.string.shift_refunds, specialCase.refunds)
                    twoColumns(R.string.shift_non_revenue_refunds, specialCase.non_revenue_adjustments)
                    twoColumns(R.string.shift_discounts, specialCase.discounts)
                    twoColumns(R.string.shift_non_revenue_discounts, specialCase.non_revenue_discounts)
                    twoColumns(R.string.shift_temporary_charge, specialCase.temporary_charge)
                    twoColumns(R.string.eod_print_non_revenue_temporary_charges, specialCase.non_revenue_temporary_charge)
                    twoColumns(R.string.shift_exempt_fee, specialCase.exempt_fee)
                    twoColumns(R.string.shift_exempt_tax, specialCase.exempt_tax)
                },
            )
        }

        data.device_summary?.let { deviceSummary ->
            addSectionIfNotEmpty(
                titleRes = R.string.device_summary,
                rows = buildList {
                    // An unnamed device is labelled with the device text and its 1-based position,
                    // so the third entry ends in 3. A model, when present, is added in parentheses
                    // with no space before it.
                    deviceSummary.details.orEmpty().forEachIndexed { index, detail ->
                        val deviceName = detail.device_name?.trim()?.takeIf { it.isNotEmpty() }
                            ?: "${R.string.device.text()} ${index + 1}"
                        val modelName = detail.device_model?.trim()?.takeIf { it.isNotEmpty() }
                        // A device row is dropped only when its net sales are blank or "-", so a
                        // zero amount still lists the device.
                        addRowIfPresent(
                            label = if (modelName != null) "$deviceName($modelName)" else deviceName,
                            value = detail.net_sales,
                        )
                    }
                },
            )
        }

        data.credit_card_record?.let { creditCardRecord ->
            addSectionIfNotEmpty(
                titleRes = R.string.credit_card_record,
                rows = buildList<PrintRow> {
                    creditCardRecord.details.orEmpty().forEach { detail ->
                        threeColumns(detail.table_meal_num.orEmpty(), detail.amount, detail.tips)
                    }
                    // The totals row is added only when some total is non-zero. Its first column
                    // joins the end_total text, a colon and amount_total, and the other two
                    // columns hold the net sales and tips totals.
                    if (hasAnyValue(
                            creditCardRecord.amount_total,
                            creditCardRecord.net_sales_total,
                            creditCardRecord.tips_total,
                        )
                    ) {
                        threeColumns(
                            first = "${R.string.end_total.text()}: ${creditCardRecord.amount_total.orEmpty()}",
                            second = creditCardRecord.net_sales_total,
                            third = creditCardRecord.tips_total,
                            bold = true,
                            force = true,
                        )
                    }
                }.let { tableRows ->
                    buildList {
                        // The column header row is prepended only when detail or total rows exist,
                        // so an all-empty record leaves the section out.
                        if (tableRows.isNotEmpty()) {
                            add(
                                PrintRow(
                                    GalneZaPrintRowType.ThreeColumns,
                                    R.string.table_meal_number.text(),
                                    R.string.new_print_subtotal.text(),
                                    R.string.shift_tips.text(),
                                ),
                            )
                            addAll(tableRows)
                        }
                    }
                },
            )
        }

        // The print time footer closes every receipt, after a divider, whatever sections appeared
        // before it.
        divider()
        add(
            PrintRow(
                GalneZaPrintRowType.TwoColumns,
                R.string.print_print_time.text(),
                printTime,
            ),
        )
    }

    /**
     * Formats [valueInCents] in the shape of [source] (keeping any text around the number),
     * prefixed with "-" when negative.
     */
    fun formatSignedAmount(source: String?, valueInCents: Long): String {
        // The sign is handled separately: the magnitude is formatted here and "-" is added at the
        // end. Values of -2300 and 2300 therefore share the same digits.
        val absoluteValue = PriceFormatter.formatNumber(abs(valueInCents))
        val normalizedSource = source.orEmpty().trim()

        // With no usable template, a full currency string from PriceFormatter is used instead of
        // keeping the source text.
        val result = if (normalizedSource.isBlank() || normalizedSource == "-") {
            PriceFormatter.formatCurrency(abs(valueInCents))
        } else {
            // Every "-", a leading "(" and a trailing ")" are stripped so the old sign never
            // carries over. A source written in parentheses therefore comes back without them,
            // with "-" only if the new value is negative.
            val numberText = normalizedSource
                .replace("-", "")
                .removePrefix("(")
                .removeSuffix(")")
                .trim()

            val groupingSeparatorPattern = Regex.escape(PriceFormatter.groupingSeparator().toString())
            val decimalSeparatorPattern = Regex.escape(PriceFormatter.decimalSeparator().toString())
            // The first run of digits and locale separators is replaced by the new magnitude, and
            // the text around it is kept. Example with "," grouping and "." decimal: "$1,234.50"
            // keeps "$" and replaces "1,234.50". If no run is found, the bare number alone is
            // returned.
            val formattedPart = Regex("[0-9$groupingSeparatorPattern$decimalSeparatorPattern]+")
                .find(numberText)
                ?.let { numberText.replaceRange(it.range, absoluteValue).toString() }
                ?: absoluteValue

            formattedPart
        }

        return if (valueInCents < 0L) "-$result" else result
    }

    /** Parses a formatted amount into cents; a leading "-" or "(" or any "-" makes it negative. */
    fun parseAmount(value: String?): Long? {
        val text = value.orEmpty().trim()
        // Blank and "-" mean no value rather than zero, and adjustCashDrawer treats null as an
        // unknown figure.
        if (text.isEmpty() || text == "-") return null

        // Any '-' anywhere marks the value negative, so "$-5.00" and "-$5.00" both parse as
        // negative, as does "(5.00)".
        val isNegative = text.startsWith("-") || text.startsWith("(") || text.contains("-")
        // Only digits and the locale's decimal and grouping separators are kept, so currency
        // symbols, spaces and parentheses are dropped before parsing.
        val numberText = buildString {
            text.forEach { char ->
                if (
                    char.isDigit() ||
                    char == PriceFormatter.decimalSeparator() ||
                    char == PriceFormatter.groupingSeparator()
                ) {
                    append(char)
                }
            }
        }

        val index = numberText.indexOfFirst { it.isDigit() }
        // Text with no digits, such as "N/A", gives null instead of being parsed as zero.
        if (index < 0) return null

        // The conversion to cents is left to PriceFormatter.parseToCents, which receives the
        // filtered text with its separators still in place.
        val absoluteValue = PriceFormatter.parseToCents(numberText)
        return if (isNegative) -absoluteValue else absoluteValue
    }

    /**
     * Used by threeColumns and the credit card totals check; it is true if any argument is a
     * non-zero amount, and false when none are given.
     */
    private fun hasAnyValue(vararg values: String?): Boolean = values.any { isNonZeroAmount(it) }

    /**
     * Whitespace around a dash is ignored, so " - " counts as blank just like an empty or null
     * value.
     */
    private fun isBlankValue(value: String?): Boolean =
        value.isNullOrBlank() || value.trim() == "-"

    /** True unless the value is blank, "-" or parses to zero; unparseable text counts as a value. */
    private fun isNonZeroAmount(value: String?): Boolean {
        if (isBlankValue(value)) return false
        val normalized = value
            .orEmpty()
            .replace(",", "")
            .replace(Regex("""[^0-9.-]"""), "")
        return normalized.toDoubleOrNull() != 0.0
    }
}
