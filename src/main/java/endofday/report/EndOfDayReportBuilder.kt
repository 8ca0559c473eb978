/*
 * Turns a map of named report pages, each holding an optional summary map and a list of record
 * maps, into end-of-day report data: labelled sections of formatted line items plus a three-entry
 * summary. buildReport reads numbers through local helpers that prefer a page's summary value and
 * otherwise sum its records. It formats them as signed money through an injected formatter and
 * builds each section's rows. Each section then passes through filterItems, which uses
 * needsVisible to drop zero-only rows or whole sections, and the summary is read back from the
 * finished sections. computeExpectedCash and computeTipsTotal are public and work without building
 * a report.
 */
package endofday.report

import com.fensaren.data.change_schedule.model.GalneZaModel
import com.fensaren.data.report.model.EndOfDayReportPageModel
import com.fensaren.module_common.utils.PriceFormatter
import com.fensaren.module_home.change_schedule.shift_detail.EndOfDayLabel
import com.fensaren.module_home.change_schedule.shift_detail.EndOfDayValueTone
import app.print2.DurationFormatter
import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * Keeps no state between calls: every value comes from the arguments of the method being called.
 */
object EndOfDayReportBuilder {
    /**
     * startCash and endCash, when given, take precedence over the settlement's cash summary. The
     * formatter lambdas and currencySymbol default to PriceFormatter and DurationFormatter so
     * callers can inject their own. The flags add or remove the average-delivery row and the CC
     * cost and funding rows.
     */
    fun buildReport(
        galneZa: GalneZaModel?,
        pages: Map<String, EndOfDayReportPageModel>,
        moneyFormatter: (Long) -> String = { amount -> PriceFormatter.formatCurrency(amount) },
        currencySymbol: String = PriceFormatter.getCurrencyPrefix(),
        startCash: Long? = null,
        endCash: Long? = null,
        durationFormatter: (Long) -> String = { duration -> DurationFormatter.formatDuration(duration / 60_000, true).orEmpty() },
        showAvgDeliveryTime: Boolean = true,
        showCcCostFunding: Boolean = false,
        deviceNameFallback: String = "Device",
    ): ReportData {
        fun pageModel(pageKey: String): EndOfDayReportPageModel? = pages[pageKey]

        // Tries each key in order and returns at the first hit. For each key, a parseable summary
        // value wins; otherwise the parseable record values for that key are summed. Example:
        // summary lacks "taxes" and records hold 2 and "3.5", so the result is 5.5.
        fun firstAvailableValue(pageKey: String, keys: List<String>, allowDerive: Boolean = true): Double? {
            // A missing page always yields null, whatever allowDerive says, so callers can tell
            // "no page" from "page with no data".
            val page = pageModel(pageKey) ?: return null
            keys.forEach { key ->
                val summaryValue = toDouble(page.summary?.get(key))
                if (summaryValue != null) return summaryValue
                val values = page.records.orEmpty().mapNotNull { record -> toDouble(record[key]) }
                if (values.isNotEmpty()) return values.sum()
            }
            // The page exists but no key matched: 0.0 by default, so the row counts as zero and
            // can be hidden; null (shown as "-") when allowDerive is false.
            return if (allowDerive) 0.0 else null
        }

        // Sums the values (missing ones count as zero) only when the order info page exists.
        fun sumOrderInfo(vararg values: Double?): Double? {
            // When the page exists, the inputs come from firstAvailableValue with its default
            // allowDerive, so they are already non-null. The null-to-zero step only guards direct
            // callers.
            if (pageModel("order_info_summary") == null) return null
            var total = 0.0
            for (value in values) {
                total += value ?: 0.0
            }
            return total
        }

        fun formatValue(
            value: Double?,
            forceNegative: Boolean = false,
            forcePositive: Boolean = false,
        ): String {
            if (value == null) return "-"
            // forceNegative wins over forcePositive, and both ignore the stored sign. Example: 5.0
            // with forceNegative gives -5, and -5.0 with forcePositive gives 5.
            val signed = when {
                forceNegative -> -abs(value)
                forcePositive -> abs(value)
                else -> value
            }
            // roundToLong rounds ties toward positive infinity: 2.5 becomes 3 and -2.5 becomes -2.
            // A small negative like -0.4 becomes 0 and prints with no minus sign.
            val rounded = signed.roundToLong()
            // moneyFormatter always receives a non-negative amount, and the minus sign is prefixed
            // here. Example: -12.6 rounds to -13 and prints as "-" followed by moneyFormatter(13).
            return if (rounded < 0L) "-${moneyFormatter(abs(rounded))}" else moneyFormatter(rounded)
        }

        fun buildNumericRow(
            label: EndOfDayLabel,
            pageKey: String,
            valueKeys: List<String>,
            qtyKeys: List<String>? = null,
            highlight: Boolean = false,
            negative: Boolean = false,
            deriveValue: Boolean = true,
        ): ReportLineItem {
            // When the page is missing, value and qty are both null, values ends up empty and
            // needsVisible keeps the "-" row shown.
            val value = firstAvailableValue(pageKey, valueKeys, deriveValue)
            val qty = qtyKeys?.let { firstAvailableValue(pageKey, it, deriveValue) }
            // Rows without qtyKeys get an empty qty column rather than a "-".
            val qtyText = qty?.let { formatNumber(it) } ?: ""
            return ReportLineItem(
                label = label,
                qty = qtyText,
                total = formatValue(value, negative),
                highlight = highlight,
                values = listOfNotNull(qty, value),
            )
        }

        fun buildValueRow(label: EndOfDayLabel, value: Double?, highlight: Boolean = false): ReportLineItem {
            return ReportLineItem(
                label = label,
                total = formatValue(value),
                highlight = highlight,
                values = listOfNotNull(value),
            )
        }

        fun buildQuantityRow(
            label: EndOfDayLabel,
            pageKey: String,
            filterKey: String,
            filterValue: String,
            forceSign: Int = 0,
        ): ReportLineItem {
            // A missing page gives a "-" row with empty values, which needsVisible always keeps
            // visible.
            val page = pageModel(pageKey) ?: return ReportLineItem(
                label = label,
                total = "-",
            )
            // Matching uses map equality against the string, so a non-string field value such as a
            // number never matches.
            val filtered = page.records.orEmpty().filter { record -> record[filterKey] == filterValue }
            // Unparseable quantity or amount fields count as zero. For example, two matching
            // records with quantity 1 and "2" give 3.
            val quantity = filtered.sumOf { record -> toDouble(record["quantity"]) ?: 0.0 }
            val amount = filtered.sumOf { record -> toDouble(record["amount"]) ?: 0.0 }
            return ReportLineItem(
                label = label,
                qty = formatNumber(quantity),
                total = formatValue(
                    value = amount,
                    forceNegative = forceSign < 0,
                    forcePositive = forceSign > 0,
                ),
                values = listOf(quantity, amount),
            )
        }

        fun buildTipsRow(label: EndOfDayLabel, type: String): ReportLineItem {
            // Reads the tips page records by type, summing total_count as quantity and
            // total_amount as money; a missing page gives a visible "-" row.
            val page = pageModel("order_tips_group") ?: return ReportLineItem(
                label = label,
                total = "-",
            )
            val filtered = page.records.orEmpty().filter { record -> record["type"] == type }
            val quantity = filtered.sumOf { record -> toDouble(record["total_count"]) ?: 0.0 }
            val amount = filtered.sumOf { record -> toDouble(record["total_amount"]) ?: 0.0 }
            return ReportLineItem(
                label = label,
                qty = formatNumber(quantity),
                total = formatValue(amount),
                values = listOf(quantity, amount),
            )
        }

        fun buildCourierAvgDeliveryRow(): ReportLineItem? {
            // Returning null lets the listOfNotNull in the delivery section drop the row entirely.
            if (!showAvgDeliveryTime) return null
            val page = pageModel("order_courier_summary") ?: return ReportLineItem(
                label = EndOfDayLabel.AvgDeliveryTime,
                total = "-",
            )
            // A page without this summary value yields 0.0. The row's values are then [0.0], so on
            // its own the row is filtered out of the delivery section.
            val avgMs = toDouble(page.summary?.get("delivery_duration_avg")) ?: 0.0
            return ReportLineItem(
                label = EndOfDayLabel.AvgDeliveryTime,
                total = durationFormatter(avgMs.roundToLong()),
                values = listOf(avgMs),
            )
        }

        fun findSectionValue(
            sections: List<ReportSection>,
            segmentLabel: EndOfDayLabel,
            itemLabel: EndOfDayLabel,
        ): String? {
            // Labels are compared by identity (===), matching how rows and sections are labelled
            // from the same EndOfDayLabel values.
            val sectionItems = sections.firstOrNull { section -> section.label === segmentLabel }?.items ?: return null
            val raw = sectionItems.firstOrNull { item -> item.label === itemLabel }?.total ?: return null
            // Removes the currency symbol so the summary shows a bare amount. For example, "$12"
            // with symbol "$" becomes "12" and a formatted "-$5" becomes "-5".
            val cleaned = stripCurrency(raw, currencySymbol)
            // A "-" placeholder counts as not found, so buildSummary falls back to its own
            // computed value.
            if (cleaned.isBlank() || cleaned == "-") return null
            return cleaned
        }

        // Each of these is null when the order info page is missing. Otherwise it is the summary
        // or record total, or 0.0 when absent.
        val items = firstAvailableValue("order_info_summary", listOf("sales_items"))
        val temporaryCharge = firstAvailableValue("order_info_summary", listOf("sales_temporary_charges"))
        val autoPricing = firstAvailableValue("order_info_summary", listOf("sales_auto_pricing"))
        // Despite its name, this holds sales_discounts, and it feeds the Discounts row and the net
        // total.
        val grossSales = firstAvailableValue("order_info_summary", listOf("sales_discounts"))
        val adjustments = firstAvailableValue("order_info_summary", listOf("sales_adjustments"))
        val nonRevenueItemsGross = firstAvailableValue("order_info_summary", listOf("nr_items"))
        val nonRevenueDiscounts = firstAvailableValue("order_info_summary", listOf("nr_discounts"))
        val nonRevenueAdjustments = firstAvailableValue("order_info_summary", listOf("nr_adjustments"))
        val nonRevenueTemporaryCharges = firstAvailableValue("order_info_summary", listOf("nr_temporary_charges"))
        val nonRevenueItemsNet = firstAvailableValue("order_info_summary", listOf("nr_points_pay"))
        // Both totals add the stored values as they are. Example: items 100, temporary charge 5
        // and auto pricing 0 give 105; adding discounts -10 and adjustments 2 then gives 97.
        val grossReceiptsTotal = sumOrderInfo(items, temporaryCharge, autoPricing)
        val grossSalesTotal = sumOrderInfo(grossReceiptsTotal, grossSales, adjustments)
        val nonRevenueTotal = sumOrderInfo(
            nonRevenueItemsGross,
            nonRevenueDiscounts,
            nonRevenueAdjustments,
            nonRevenueTemporaryCharges,
            nonRevenueItemsNet
        )

        val cashPayments = firstAvailableValue("page_order_cash_trans_summary", listOf("cash_payments"))
        val cashRefunds = firstAvailableValue("page_order_cash_trans_summary", listOf("cash_refunds"))
        val payIn = firstAvailableValue("page_order_pay_in_summary", listOf("pay_in"))
        val payOut = firstAvailableValue("page_order_pay_in_summary", listOf("pay_out"))
        // An explicit argument overrides the settlement value; with neither, the starting-cash row
        // shows "-".
        val startingCash = (startCash ?: galneZa?.cash_summary?.start_cash)?.toDouble()
        val actualEnding = (endCash ?: galneZa?.cash_summary?.actual_end_cash)?.toDouble()
        // Uses the same starting cash as the row above, not endCash, and is null unless both the
        // cash and pay-in pages exist.
        val expectedCash = computeExpectedCash(pages, startCash ?: galneZa?.cash_summary?.start_cash)?.toDouble()
        // Zero difference yields null, so no Over/Short row is added. Example: expected 150 and
        // actual 140 gives -10, a Short row in negative tone.
        val shortOver = if (expectedCash != null && actualEnding != null) {
            val diff = actualEnding - expectedCash
            if (diff != 0.0) diff else null
        } else null

        // Produces one row per payment-method record, in record order. Unknown methods get a null
        // label, and the raw method string, or the 1-based position when it is blank, goes in
        // subLabel.
        val paymentItems = pageModel("page_order_checkout_pay_method_summary")?.records.orEmpty().mapIndexed { index, record ->
            val method = record["tender_types"]?.toString().orEmpty()
            val total = toDouble(record["gateway_total"]) ?: 0.0
            val qty = toDouble(record["quantity"]) ?: 0.0
            val label = toPaymentLabel(method)
            ReportLineItem(
                label = label,
                subLabel = method.ifEmpty { (index + 1).toString() },
                qty = formatNumber(qty),
                total = formatValue(total),
                values = listOf(qty, total),
            )
        }.ifEmpty {
            // Separates a missing page, which gets one "-" placeholder row, from a present page
            // with no records, which gets no rows; only the total row follows.
            if (pageModel("page_order_checkout_pay_method_summary") == null) listOf(
                ReportLineItem(
                    label = EndOfDayLabel.PaymentMethod,
                    total = "-",
                )
            ) else emptyList()
        }

        // Same scheme as the payment rows: the order type maps to a label, with net_sales as total
        // and order_count as qty.
        val orderTypeItems = pageModel("order_type_summary")?.records.orEmpty().mapIndexed { index, record ->
            val orderType = record["order_types"]?.toString().orEmpty()
            val total = toDouble(record["net_sales"]) ?: 0.0
            val qty = toDouble(record["order_count"]) ?: 0.0
            val label = toOrderTypeLabel(orderType)
            ReportLineItem(
                label = label,
                subLabel = orderType.ifEmpty { (index + 1).toString() },
                qty = formatNumber(qty),
                total = formatValue(total),
                values = listOf(qty, total),
            )
        }.ifEmpty {
            if (pageModel("order_type_summary") == null) listOf(
                ReportLineItem(
                    label = EndOfDayLabel.OrderType,
                    total = "-",
                )
            ) else emptyList()
        }

        // Device rows carry only a subLabel. With no records they form an empty list, and
        // filterItems then drops the whole device section.
        val deviceItems = pageModel("device_order_summary")?.records.orEmpty().mapIndexed { index, record ->
            val deviceName = record["device_name"]?.toString()?.trim().orEmpty()
            val deviceModel = record["device_model"]?.toString()?.trim().orEmpty()
            val total = toDouble(record["net_sales"]) ?: 0.0
            // Builds the label from name and model, for example "Front" and "T2" give "Front(T2)".
            // Either one alone is used as is, and with both blank the fallback is numbered by
            // 1-based position.
            val label = when {
                deviceName.isNotEmpty() && deviceModel.isNotEmpty() -> "$deviceName($deviceModel)"
                deviceName.isNotEmpty() -> deviceName
                deviceModel.isNotEmpty() -> deviceModel
                else -> "$deviceNameFallback ${index + 1}"
            }
            ReportLineItem(
                subLabel = label,
                total = formatValue(total),
                values = listOf(total),
            )
        }

        // Page-level totals for the closing Total row, taken from the summary when present rather
        // than summed from the rows built below.
        val staffNetSales = firstAvailableValue("employee_order_summary", listOf("net_sales"))
        val staffTips = firstAvailableValue("employee_order_summary", listOf("tips"))
        val staffItems = pageModel("employee_order_summary")?.records.orEmpty().mapIndexed { index, record ->
            val total = toDouble(record["net_sales"]) ?: 0.0
            val tips = toDouble(record["tips"]) ?: 0.0
            // In staff rows the qty column carries formatted net sales and the total column
            // carries tips, both passed through formatValue.
            ReportLineItem(
                subLabel = record["operator_name"]?.toString() ?: (index + 1).toString(),
                qty = formatValue(total),
                total = formatValue(tips),
                values = listOf(total, tips),
            )
        }.toMutableList()
        // Always appended, even when the page is missing. Its values are then empty and its
        // columns show "-", so the staff section stays visible.
        staffItems += ReportLineItem(
            label = EndOfDayLabel.Total,
            qty = formatValue(staffNetSales),
            total = formatValue(staffTips),
            highlight = true,
            values = listOfNotNull(staffNetSales, staffTips),
        )

        // Returns the visible rows of a section, or null when the whole section is hidden.
        fun filterItems(label: EndOfDayLabel, items: List<ReportLineItem>): List<ReportLineItem>? {
            // Rows with empty values, meaning "-" placeholders, always count as visible. The
            // sections below differ only in which rows are kept regardless and when the section
            // itself disappears.
            return when (label) {
                // These anchor rows stay even at zero. That keeps the GrossReceipts row available
                // to findSectionValue whenever the section exists.
                EndOfDayLabel.SalesSummary -> items.filter { item ->
                    item.label === EndOfDayLabel.Items ||
                        item.label === EndOfDayLabel.GrossReceipts ||
                        item.label === EndOfDayLabel.CcCost ||
                        item.label === EndOfDayLabel.FundingAmount ||
                        needsVisible(item)
                }
                EndOfDayLabel.PaymentSummary -> items.filter { item ->
                    item.label === EndOfDayLabel.TotalAllTransactions || needsVisible(item)
                }
                EndOfDayLabel.OrderSummary -> items.filter { item ->
                    item.label === EndOfDayLabel.TotalOrders || needsVisible(item)
                }
                // Zero rows are removed one by one, and the section is dropped when none remain.
                EndOfDayLabel.SpecialCase, EndOfDayLabel.DeliverySummary -> {
                    if (items.any { item -> needsVisible(item) }) {
                        items.filter { item -> needsVisible(item) }
                    } else {
                        null
                    }
                }
                else -> if (items.any { item -> needsVisible(item) }) items else null
            }
        }

        // Each entry prefers the already formatted section total. When that section or row was
        // filtered out, or shows "-", it recomputes from the pages, and missing data shows as a
        // formatted zero.
        fun buildSummary(sections: List<ReportSection>): List<ReportEntry> {
            val grossReceiptsSummary = findSectionValue(sections, EndOfDayLabel.SalesSummary, EndOfDayLabel.GrossReceipts)
                ?: stripCurrency(formatValue(firstAvailableValue("order_info_summary", listOf("gross_receipts")) ?: 0.0), currencySymbol)
            // Falls back to the expectedCash computed earlier, not to a fresh page read.
            val expectedCashSummary = findSectionValue(sections, EndOfDayLabel.CashDrawer, EndOfDayLabel.ExpectedCash)
                ?: stripCurrency(formatValue(expectedCash ?: 0.0), currencySymbol)
            val tipsSummary = findSectionValue(sections, EndOfDayLabel.TipsSummary, EndOfDayLabel.TotalTips)
                ?: stripCurrency(formatValue(firstAvailableValue("order_tips_group", listOf("total_amount")) ?: 0.0), currencySymbol)
            return listOf(
                ReportEntry(EndOfDayLabel.GrossReceipts, grossReceiptsSummary),
                ReportEntry(EndOfDayLabel.ExpectedCash, expectedCashSummary),
                ReportEntry(EndOfDayLabel.Tips, tipsSummary),
            )
        }

        // Builds the sections in fixed display order, then filters each one. With an empty pages
        // map every section is discarded, whatever the settlement or cash arguments hold.
        val sections = listOf(
            ReportSection(
                label = EndOfDayLabel.SalesSummary,
                items = listOf(
                    buildValueRow(EndOfDayLabel.Items, items),
                    buildValueRow(EndOfDayLabel.PositiveAdjustments, temporaryCharge),
                    buildValueRow(EndOfDayLabel.AutoPricingCharges, autoPricing),
                    buildValueRow(EndOfDayLabel.GrossSales, grossReceiptsTotal, true),
                    buildValueRow(EndOfDayLabel.Discounts, grossSales),
                    buildValueRow(EndOfDayLabel.Adjustments, adjustments),
                    buildValueRow(EndOfDayLabel.NetSales, grossSalesTotal, true),
                    buildValueRow(EndOfDayLabel.NonRevenueItemsGross, nonRevenueItemsGross),
                    buildValueRow(EndOfDayLabel.NonRevenueDiscounts, nonRevenueDiscounts),
                    buildValueRow(EndOfDayLabel.NonRevenueAdjustments, nonRevenueAdjustments),
                    buildValueRow(EndOfDayLabel.NonRevenueTemporaryCharges, nonRevenueTemporaryCharges),
                    buildValueRow(EndOfDayLabel.NonRevenueItemsNet, nonRevenueTotal, true),
                    buildNumericRow(EndOfDayLabel.Taxes, "order_info_summary", listOf("taxes")),
                    buildNumericRow(EndOfDayLabel.TransactionFee, "order_info_summary", listOf("credit_card_fee")),
                    buildNumericRow(EndOfDayLabel.ServiceFee, "order_info_summary", listOf("service_charge")),
                    buildNumericRow(EndOfDayLabel.Tips, "order_info_summary", listOf("tips")),
                    buildNumericRow(EndOfDayLabel.GrossReceipts, "order_info_summary", listOf("gross_receipts"), highlight = true),
                ).let { base ->
                    if (!showCcCostFunding) base else {
                        // Added only when showCcCostFunding is set. CcCost always displays as
                        // negative, and both rows survive SalesSummary filtering even at zero.
                        base + listOf(
                            buildNumericRow(EndOfDayLabel.CcCost, "order_info_summary", listOf("cc_cost"), highlight = true, negative = true),
                            buildNumericRow(EndOfDayLabel.FundingAmount, "order_info_summary", listOf("funding_total"), highlight = true),
                        )
                    }
                },
            ),
            ReportSection(
                label = EndOfDayLabel.PaymentSummary,
                items = paymentItems + buildNumericRow(
                    EndOfDayLabel.TotalAllTransactions,
                    "page_order_checkout_pay_method_summary",
                    listOf("gateway_total"),
                    qtyKeys = listOf("quantity"),
                    highlight = true,
                ),
            ),
            ReportSection(
                label = EndOfDayLabel.OrderSummary,
                items = orderTypeItems + buildNumericRow(
                    EndOfDayLabel.TotalOrders,
                    "order_type_summary",
                    listOf("net_sales"),
                    qtyKeys = listOf("order_count"),
                    highlight = true,
                ),
            ),
            ReportSection(
                label = EndOfDayLabel.CashDrawer,
                items = listOfNotNull(
                    buildValueRow(EndOfDayLabel.StartingCash, startingCash),
                    ReportLineItem(
                        label = EndOfDayLabel.CashTransactions,
                        total = formatValue(cashPayments),
                        values = listOfNotNull(cashPayments),
                    ),
                    ReportLineItem(
                        label = EndOfDayLabel.CashRefunds,
                        total = formatValue(cashRefunds, forceNegative = true),
                        values = listOfNotNull(cashRefunds),
                    ),
                    buildValueRow(EndOfDayLabel.PayIn, payIn),
                    ReportLineItem(
                        label = EndOfDayLabel.PayOut,
                        total = formatValue(payOut, forceNegative = true),
                        values = listOfNotNull(payOut),
                    ),
                    buildValueRow(EndOfDayLabel.ExpectedCash, expectedCash, true),
                    buildValueRow(EndOfDayLabel.ActualEndingCash, actualEnding, true),
                    shortOver?.let { diff ->
                        ReportLineItem(
                            label = if (diff > 0) EndOfDayLabel.Over else EndOfDayLabel.Short,
                            total = formatValue(diff),
                            highlight = true,
                            valueTone = if (diff > 0) EndOfDayValueTone.Positive else EndOfDayValueTone.Negative,
                            values = listOf(diff),
                        )
                    },
                ),
            ),
            ReportSection(
                label = EndOfDayLabel.DeliverySummary,
                items = listOfNotNull(
                    buildNumericRow(EndOfDayLabel.DeliverOrders, "order_courier_summary", listOf("delivery_order_amount")),
                    buildNumericRow(EndOfDayLabel.CompleteOrders, "order_courier_summary", listOf("completed_amount")),
                    buildNumericRow(EndOfDayLabel.DeliveryFee, "order_courier_summary", listOf("delivery_fee")),
                    buildNumericRow(EndOfDayLabel.CashOnDelivery, "order_courier_summary", listOf("cod_amount")),
                    buildCourierAvgDeliveryRow(),
                ),
            ),
            ReportSection(
                label = EndOfDayLabel.TipsSummary,
                items = listOf(
                    buildTipsRow(EndOfDayLabel.CashTips, "cash_tips"),
                    buildTipsRow(EndOfDayLabel.CreditCardTips, "credit_card_tips"),
                    buildTipsRow(EndOfDayLabel.Gratuity, "gratuity"),
                    buildNumericRow(EndOfDayLabel.TotalTips, "order_tips_group", listOf("total_amount"), qtyKeys = listOf("total_count"), highlight = true),
                ),
            ),
            ReportSection(
                label = EndOfDayLabel.StaffPerformance,
                items = staffItems,
                hasPadding = true,
            ),
            ReportSection(
                label = EndOfDayLabel.GiftCardSummary,
                items = listOf(
                    buildQuantityRow(EndOfDayLabel.GiftCardSales, "gift_card_order_summary", "gift_card_type", "gift_card_sales"),
                    buildQuantityRow(EndOfDayLabel.GiftCardReload, "gift_card_order_summary", "gift_card_type", "gift_card_reload"),
                    buildQuantityRow(EndOfDayLabel.GiftCardRedemptions, "gift_card_pay_summary", "trans_type", "gift_card_redeem"),
                    buildQuantityRow(EndOfDayLabel.GiftCardRefunds, "gift_card_pay_summary", "trans_type", "gift_card_refund", forceSign = 1),
                ),
            ),
            ReportSection(
                label = EndOfDayLabel.SpecialCase,
                items = listOf(
                    buildNumericRow(EndOfDayLabel.CancelOrder, "order_special_case_summary", listOf("cancel_order")),
                    buildNumericRow(EndOfDayLabel.CancelProducts, "order_special_case_summary", listOf("cancel_product")),
                    buildNumericRow(EndOfDayLabel.Refunds, "order_special_case_summary", listOf("sales_refund")),
                    buildNumericRow(EndOfDayLabel.NonRevenueRefunds, "order_special_case_summary", listOf("nr_refund")),
                    buildNumericRow(EndOfDayLabel.Discounts, "order_special_case_summary", listOf("sales_discounts")),
                    buildNumericRow(EndOfDayLabel.NonRevenueDiscounts, "order_special_case_summary", listOf("nr_discounts")),
                    buildNumericRow(EndOfDayLabel.TemporaryCharge, "order_special_case_summary", listOf("sales_temporary_charges")),
                    buildNumericRow(EndOfDayLabel.NonRevenueTemporaryCharges, "order_special_case_summary", listOf("nr_temporary_charges")),
                    buildNumericRow(EndOfDayLabel.ExemptFee, "order_special_case_summary", listOf("fee_exempt")),
                    buildNumericRow(EndOfDayLabel.ExemptTax, "order_special_case_summary", listOf("taxes_exempt")),
                ),
            ),
            ReportSection(
                label = EndOfDayLabel.DeviceSummary,
                items = deviceItems,
            ),
        ).mapNotNull { section ->
            filterItems(section.label, section.items)?.let { items ->
                section.copy(items = items)
            }
        }.let { sections -> if (pages.isEmpty()) emptyList() else sections }

        // The summary is derived after filtering, so it reflects what is actually shown. With no
        // sections, all three entries come from the fallbacks.
        return ReportData(summary = buildSummary(sections), sections = sections)
    }

    // Starting cash plus cash payments, cash refunds, pay-ins and pay-outs; null when a page or value is missing.
    fun computeExpectedCash(pages: Map<String, EndOfDayReportPageModel>, startCash: Long?): Long? {
        // Unlike firstAvailableValue, this returns 0.0 rather than null when the page exists but
        // the key is absent.
        fun pageValue(pageKey: String, key: String): Double? {
            val page = pages[pageKey] ?: return null
            val summaryValue = toDouble(page.summary?.get(key))
            if (summaryValue != null) return summaryValue
            val values = page.records.orEmpty().mapNotNull { record -> toDouble(record[key]) }
            return if (values.isEmpty()) 0.0 else values.sum()
        }

        // Both pages must exist. A missing page means the expected cash is unknown, rather than
        // being treated as zero.
        if (pages["page_order_cash_trans_summary"] == null || pages["page_order_pay_in_summary"] == null) return null
        val cashPaymentsValue = pageValue("page_order_cash_trans_summary", "cash_payments") ?: return null
        val cashRefundsValue = pageValue("page_order_cash_trans_summary", "cash_refunds") ?: return null
        val payInValue = pageValue("page_order_pay_in_summary", "pay_in") ?: return null
        val payOutValue = pageValue("page_order_pay_in_summary", "pay_out") ?: return null
        // All values are added as stored, so refunds and pay-outs lower the total only when the
        // pages hold them as negatives. Example: start 100, payments 50, refunds -5, pay-in 20 and
        // pay-out -10 give 155.
        return ((startCash ?: 0L) + cashPaymentsValue + cashRefundsValue + payInValue + payOutValue).roundToLong()
    }

    // Credit card tips plus gratuity from the tips page.
    fun computeTipsTotal(pages: Map<String, EndOfDayReportPageModel>): Long {
        // Filters by the record's type string and sums total_amount; unparseable amounts count as
        // zero.
        fun sumTips(records: List<Map<String, Any?>>, type: String): Double {
            return records.filter { record -> record["type"] == type }
                .sumOf { record -> toDouble(record["total_amount"]) ?: 0.0 }
        }

        val records = pages["order_tips_group"]?.records.orEmpty()
        // A missing tips page gives 0. Cash tips are not part of this sum, unlike the TotalTips
        // row in the report.
        return (sumTips(records, "credit_card_tips") + sumTips(records, "gratuity")).roundToLong()
    }

    fun formatNumber(value: Double): String {
        // Whole numbers drop the decimal part, so 3.0 gives "3", while 2.5 stays "2.5".
        return if (value % 1.0 == 0.0) value.toLong().toString() else value.toString()
    }

    fun needsVisible(item: ReportLineItem): Boolean {
        // An empty values list means the row is a "-" placeholder or lacks data, and those rows
        // are always kept.
        if (item.values.isEmpty()) return true
        return item.values.any { value -> value.toDouble() != 0.0 }
    }

    /**
     * Accepts any Number, or a String that parses as a double. Anything else, such as "abc", a
     * Boolean or null, gives null so callers can skip it.
     */
    fun toDouble(value: Any?): Double? = when (value) {
        is Number -> value.toDouble()
        is String -> value.toDoubleOrNull()
        else -> null
    }

    /**
     * Unmatched order types give a null label, and their rows are then identified only by
     * subLabel.
     */
    fun toOrderTypeLabel(orderType: String): EndOfDayLabel? = when (orderType) {
        "dine_in" -> EndOfDayLabel.DineIn
        "take_out" -> EndOfDayLabel.TakeAway
        "delivery" -> EndOfDayLabel.Delivery
        "pick_up" -> EndOfDayLabel.Pickup
        "bar_tab" -> EndOfDayLabel.BarTab
        else -> null
    }

    /**
     * Removes every occurrence of the symbol, wherever it sits, and then trims the surrounding
     * whitespace.
     */
    fun stripCurrency(text: String, currencySymbol: String): String {
        return text.replace(currencySymbol, "").trim()
    }

    /**
     * Unmatched payment methods give a null label, and the raw method string stays visible as the
     * row's subLabel.
     */
    fun toPaymentLabel(method: String): EndOfDayLabel? = when (method) {
        "credit_card" -> EndOfDayLabel.CreditCard
        "gift_card" -> EndOfDayLabel.GiftCard
        "balance" -> EndOfDayLabel.Balance
        "points" -> EndOfDayLabel.Points
        "cash" -> EndOfDayLabel.Cash
        "others" -> EndOfDayLabel.Others
        else -> null
    }

}
