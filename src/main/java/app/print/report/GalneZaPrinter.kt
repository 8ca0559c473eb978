/*
 * Turns a shift settlement content model into the ordered list of PrintRow entries that make up a
 * printed end-of-day report. buildRows always adds a title, then a report info section with fixed
 * fields, then ten optional sections in a fixed order. Each section builder writes into its own
 * scratch list, and addSectionIfNotEmpty adds a divider, a heading and those rows only when the
 * scratch list is non-empty. Every row helper drops rows whose cells are null, blank or a lone "-"
 * according to hasContent, so missing data shortens the report instead of printing empty lines.
 * Labels come from textProvider, which defaults to resource lookup but can be replaced by the
 * caller. Nothing is kept between calls, and each call builds a fresh list.
 */
package app.print.report

import com.fensaren.data.change_schedule.model.GalneZaPrintContentModel
import com.fensaren.data.printer.template.GalneZaPrintRowType
import com.fensaren.module_data.R
import app.format.TimezoneDateManager
import app.utils.ResourceHelper

object GalneZaPrinter {

    /**
     * Default arguments are evaluated on every call. printTime is therefore the moment of the
     * call, in 12-hour format with an AM/PM marker. includeFunding defaults to false, which leaves
     * out the cc cost and funding amount rows. The result is the mutable list built here, exposed
     * as List.
     */
    fun buildRows(
        data: GalneZaPrintContentModel,
        textProvider: (Int) -> String = ::resolveResourceString,
        printTime: String = TimezoneDateManager.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd hh:mm a"),
        includeFunding: Boolean = false,
    ): List<PrintRow> {
        val rows = mutableListOf<PrintRow>()

        // The title and the info heading are always added, whatever the data holds. No divider
        // comes before the info heading, because dividers are added only by addSectionWithDivider.
        rows.add(
            PrintRow(
                type = GalneZaPrintRowType.Title,
                left = textProvider(R.string.end_end_of_day_report),
                emphasized = true
            )
        )

        rows.add(
            PrintRow(
                type = GalneZaPrintRowType.Section,
                left = textProvider(R.string.eod_print_report_info),
                emphasized = true
            )
        )

        // Each info row is skipped when its value has no content. For example, a null closed_at
        // removes the end time row. The info section can shrink to its heading alone, except that
        // printTime normally keeps one row unless a caller passes a blank or "-" value.
        rows.addLocalizedTwoColumnRow(textProvider, R.string.eod_print_z_report_no, data.report_number)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.eod_print_start_time, data.opened_at)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.eod_print_end_time, data.closed_at)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.end_duration, data.duration)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.end_number_of_shifts, data.number_of_shifts)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.end_closed_by, data.closed_by)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.print_print_time, printTime)

        // The order of these calls is the print order. Each lambda receives the scratch list, not
        // rows, so section builders never write straight into the report. includeFunding reaches
        // only the sales section.
        rows.addSectionIfNotEmpty(textProvider, R.string.shift_sales_summary) { addSalesSection(data, includeFunding, textProvider, it) }
        rows.addSectionIfNotEmpty(textProvider, R.string.end_payment_summary) { addPaymentSection(data, textProvider, it) }
        rows.addSectionIfNotEmpty(textProvider, R.string.end_order_summary) { addOrderTypeSection(data, textProvider, it) }
        rows.addSectionIfNotEmpty(textProvider, R.string.shift_cash_drawer) { addCashDrawerSection(data, textProvider, it) }
        rows.addSectionIfNotEmpty(textProvider, R.string.delivery_summary) { addDeliverySection(data, textProvider, it) }
        rows.addSectionIfNotEmpty(textProvider, R.string.shift_tips_summary) { addTipsSection(data, textProvider, it) }
        rows.addSectionIfNotEmpty(textProvider, R.string.eod_print_staff_performance) { addStaffSection(data, textProvider, it) }
        rows.addSectionIfNotEmpty(textProvider, R.string.shift_gift_card_summary) { addGiftCardSection(data, textProvider, it) }
        rows.addSectionIfNotEmpty(textProvider, R.string.shift_special_case) { addSpecialCaseSection(data, textProvider, it) }
        rows.addSectionIfNotEmpty(textProvider, R.string.device_summary) { addDeviceSection(data, textProvider, it) }

        return rows
    }

    private fun addSalesSection(
        data: GalneZaPrintContentModel,
        includeFunding: Boolean,
        textProvider: (Int) -> String,
        rows: MutableList<PrintRow>,
    ) {
        // A null sales_summary returns before any row is added, so the section heading is skipped
        // too. The emphasized rows are the running totals between groups of line items.
        val summary = data.sales_summary ?: return
        rows.addLocalizedTwoColumnRow(textProvider, R.string.shift_items, summary.sales_items)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.eod_print_positive_adjustments, summary.positive_adjustments)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.eod_print_auto_pricing_charges, summary.auto_pricing_charges)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.eod_print_gross_sales, summary.gross_sales, emphasized = true)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.shift_discounts, summary.discounts)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.end_refund, summary.adjustments)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.eod_print_net_sales, summary.net_sales, emphasized = true)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.shift_non_revenue_items, summary.non_revenue_items)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.shift_non_revenue_discounts, summary.non_revenue_discounts)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.eod_non_revenue_refund, summary.non_revenue_adjustments)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.eod_print_non_revenue_temporary_charges, summary.non_revenue_temporary_charges)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.eod_print_non_revenue_items_net, summary.non_revenue_items_net, emphasized = true)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.shift_taxes, summary.taxes)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.eod_print_transaction_fee, summary.transaction_fee)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.shift_service_charge, summary.service_fee)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.shift_tips, summary.tips)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.eod_print_gross_receipts, summary.gross_receipts, emphasized = true)
        // Even when includeFunding is true, each funding row is still dropped if its value has no
        // content.
        if (includeFunding) {
            rows.addLocalizedTwoColumnRow(textProvider, R.string.eod_print_cc_cost, summary.cc_cost)
            rows.addLocalizedTwoColumnRow(textProvider, R.string.eod_print_funding_amount, summary.funding_amount, emphasized = true)
        }
    }

    private fun addPaymentSection(
        data: GalneZaPrintContentModel,
        textProvider: (Int) -> String,
        rows: MutableList<PrintRow>,
    ) {
        // A detail row is kept when any of its three cells has content, so a channel name alone
        // still prints, with empty count and amount cells. The total row depends only on the two
        // totals, because its label would always count as content. For example, quantity_total "-"
        // and amount_total "" give no total row.
        val summary = data.payment_summary ?: return
        summary.details.orEmpty().forEach { item ->
            rows.addThreeColumnRow(item.channel, item.quantity, item.amount)
        }
        if (hasContent(summary.quantity_total, summary.amount_total)) {
            rows.addThreeColumnRow(
                textProvider(R.string.eod_total_transactions),
                summary.quantity_total,
                summary.amount_total,
                emphasized = true
            )
        }
    }

    private fun addOrderTypeSection(
        data: GalneZaPrintContentModel,
        textProvider: (Int) -> String,
        rows: MutableList<PrintRow>,
    ) {
        // Follows the same pattern as the payment section: detail rows are kept when any cell has
        // content, and the total row is kept only when a numeric total has content.
        val summary = data.order_type_summary ?: return
        summary.details.orEmpty().forEach { item ->
            rows.addThreeColumnRow(item.type, item.quantity, item.amount)
        }
        if (hasContent(summary.quantity_total, summary.amount_total)) {
            rows.addThreeColumnRow(
                textProvider(R.string.eod_print_total_orders),
                summary.quantity_total,
                summary.amount_total,
                emphasized = true
            )
        }
    }

    private fun addCashDrawerSection(
        data: GalneZaPrintContentModel,
        textProvider: (Int) -> String,
        rows: MutableList<PrintRow>,
    ) {
        // A null cash_drawer_summary skips the whole section. Otherwise each drawer row appears
        // only when its amount has content.
        val drawer = data.cash_drawer_summary ?: return
        rows.addLocalizedTwoColumnRow(textProvider, R.string.shift_starting_cash, drawer.starting_cash)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.shift_cash_transactions, drawer.cash_transactions)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.shift_cash_refunds, drawer.cash_refunds)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.shift_pay_in, drawer.pay_in)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.shift_pay_out, drawer.pay_out)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.eod_print_expected_cash, drawer.expected_cash, emphasized = true)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.shift_actual_ending_cash, drawer.actual_ending_cash, emphasized = true)
        // The label is picked from the raw text, so a '-' anywhere counts. Both "-5.00" and
        // "$-5.00" choose the short label. A null amount chooses the over label.
        val shortOrOverValue = drawer.over_or_short_amount
        // A minus sign marks a shortage, anything else an overage
        val shortOrOverLabel = if (shortOrOverValue?.contains('-') == true) {
            R.string.print_short
        } else {
            R.string.print_over
        }
        // The amount is printed exactly as given, sign included. If it is null, blank or "-",
        // hasContent drops the row, so neither label prints.
        rows.addLocalizedTwoColumnRow(
            textProvider,
            shortOrOverLabel,
            drawer.over_or_short_amount,
            emphasized = true
        )
    }

    private fun addDeliverySection(
        data: GalneZaPrintContentModel,
        textProvider: (Int) -> String,
        rows: MutableList<PrintRow>,
    ) {
        // Each delivery figure, including the average duration, is an independent optional row. If
        // all five are empty, the section disappears.
        val delivery = data.delivery_summary ?: return
        rows.addLocalizedTwoColumnRow(textProvider, R.string.deliver_orders, delivery.delivery_order_amount)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.complete_orders, delivery.completed_amount)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.delivery_fee, delivery.delivery_fee)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.cash_on_delivery, delivery.cod_amount)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.avg_delivery_time, delivery.delivery_duration_avg)
    }

    private fun addTipsSection(
        data: GalneZaPrintContentModel,
        textProvider: (Int) -> String,
        rows: MutableList<PrintRow>,
    ) {
        val tips = data.tips_summary ?: return
        // isNullOrBlank treats only null and whitespace as empty, not "-". When both split values
        // are null or blank, the single combined tips row prints. Otherwise both split rows are
        // attempted. For example, cash_tips "-" with credit_card_tips "" takes the split branch,
        // and then hasContent drops both rows, so no tips line prints.
        if (tips.cash_tips.isNullOrBlank() && tips.credit_card_tips.isNullOrBlank()) {
            rows.addLocalizedTwoColumnRow(textProvider, R.string.shift_tips, tips.tips)
        } else {
            rows.addLocalizedTwoColumnRow(textProvider, R.string.shift_cash_tips, tips.cash_tips)
            rows.addLocalizedTwoColumnRow(textProvider, R.string.shift_credit_card_tips, tips.credit_card_tips)
        }
        rows.addLocalizedTwoColumnRow(textProvider, R.string.eod_print_gratuity, tips.gratuity)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.eod_total_tips, tips.total, emphasized = true)
    }

    private fun addStaffSection(
        data: GalneZaPrintContentModel,
        textProvider: (Int) -> String,
        rows: MutableList<PrintRow>,
    ) {
        // The rows are collected locally because the header must come before them but only when
        // there is at least one. There is no early return here: a null staff_summary gives an
        // empty details list through orEmpty, and a total with no content.
        val staffRows = mutableListOf<PrintRow>()
        val staff = data.staff_summary
        staff?.details.orEmpty().forEach { item ->
            staffRows.addThreeColumnRow(item.name, item.net_sales, item.tips)
        }
        if (hasContent(staff?.net_sales_total, staff?.tips_total)) {
            staffRows.addThreeColumnRow(
                textProvider(R.string.end_total),
                staff?.net_sales_total,
                staff?.tips_total,
                emphasized = true
            )
        }
        // The header row is printed only when there are staff rows below it
        if (staffRows.isNotEmpty()) {
            // The header cells are localized labels and would always pass hasContent, which is why
            // this row sits behind the isNotEmpty guard.
            rows.addThreeColumnRow(
                textProvider(R.string.eod_print_staff),
                textProvider(R.string.shift_amount),
                textProvider(R.string.shift_tips)
            )
            rows.addAll(staffRows)
        }
    }

    private fun addGiftCardSection(
        data: GalneZaPrintContentModel,
        textProvider: (Int) -> String,
        rows: MutableList<PrintRow>,
    ) {
        // Each gift card row's first cell is a localized label, so hasContent keeps the row
        // whenever that label is non-blank, even if quantity and amount are empty. A non-null
        // gift_card_summary therefore normally prints all four rows.
        val giftCard = data.gift_card_summary ?: return
        rows.addThreeColumnRow(
            textProvider(R.string.shift_gift_card_sales),
            giftCard.sales_quantity,
            giftCard.sales_amount
        )
        rows.addThreeColumnRow(
            textProvider(R.string.shift_gift_card_reload),
            giftCard.reload_quantity,
            giftCard.reload_amount
        )
        rows.addThreeColumnRow(
            textProvider(R.string.shift_gift_card_redemptions),
            giftCard.redemptions_quantity,
            giftCard.redemptions_amount
        )
        rows.addThreeColumnRow(
            textProvider(R.string.shift_gift_card_refunds),
            giftCard.refunds_quantity,
            giftCard.refunds_amount
        )
    }

    private fun addSpecialCaseSection(
        data: GalneZaPrintContentModel,
        textProvider: (Int) -> String,
        rows: MutableList<PrintRow>,
    ) {
        // A null special_case_summary skips the section. Otherwise each item prints only when its
        // value has content.
        val summary = data.special_case_summary ?: return
        rows.addLocalizedTwoColumnRow(textProvider, R.string.print_cancel_order, summary.cancel_order)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.shift_cancel_products, summary.cancel_products)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.shift_refunds, summary.refunds)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.shift_non_revenue_refunds, summary.non_revenue_adjustments)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.shift_discounts, summary.discounts)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.shift_non_revenue_discounts, summary.non_revenue_discounts)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.shift_temporary_charge, summary.temporary_charge)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.eod_print_non_revenue_temporary_charges, summary.non_revenue_temporary_charge)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.shift_exempt_fee, summary.exempt_fee)
        rows.addLocalizedTwoColumnRow(textProvider, R.string.shift_exempt_tax, summary.exempt_tax)
    }

    private fun addDeviceSection(
        data: GalneZaPrintContentModel,
        textProvider: (Int) -> String,
        rows: MutableList<PrintRow>,
    ) {
        // A null device_summary produces no rows, so the section is left out entirely.
        val summary = data.device_summary
        summary?.details.orEmpty().forEachIndexed { index, item ->
            // Unnamed devices are numbered from 1
            val deviceName = item.device_name?.trim()?.takeIf { it.isNotEmpty() }
                ?: "${textProvider(R.string.device)} ${index + 1}"
            val modelText = item.device_model?.trim()?.takeIf { it.isNotEmpty() }
            // The model follows the name in parentheses with no space, and both are trimmed. For
            // example, name "Front" with model " A1 " becomes "Front(A1)".
            val title = buildString {
                append(deviceName)
                if (modelText != null) {
                    append("(")
                    append(modelText)
                    append(")")
                }
            }
            // Only net_sales decides whether the row is kept, so a named device with blank net
            // sales is dropped. Its index still counts toward later numbering.
            rows.addTwoColumnRow(title, item.net_sales)
        }
    }

    // Adds a divider and section title, followed by the section rows, only when the section has rows
    private fun MutableList<PrintRow>.addSectionIfNotEmpty(
        textProvider: (Int) -> String,
        sectionTitleRes: Int,
        buildSection: (MutableList<PrintRow>) -> Unit,
    ) {
        // The section builder fills this scratch list first, so the divider and heading can be
        // added ahead of its rows.
        val sectionRows = mutableListOf<PrintRow>()
        buildSection(sectionRows)
        // When the scratch list is empty, no divider or heading is added for this section.
        if (sectionRows.isEmpty()) return
        addSectionWithDivider(textProvider, sectionTitleRes)
        addAll(sectionRows)
    }

    /**
     * Unlike addThreeColumnRow, only the value decides whether the row is kept. The label is
     * passed on unchanged.
     */
    private fun MutableList<PrintRow>.addTwoColumnRow(label: String?, value: String?, emphasized: Boolean = false) {
        if (!hasContent(value)) return
        add(
            PrintRow(
                type = GalneZaPrintRowType.TwoColumns,
                left = label,
                center = value.orEmpty(),
                emphasized = emphasized
            )
        )
    }

    private fun MutableList<PrintRow>.addLocalizedTwoColumnRow(
        textProvider: (Int) -> String,
        labelResId: Int,
        value: String?,
        emphasized: Boolean = false,
    ) {
        // The value is checked before textProvider is called, so labels are never resolved for
        // skipped rows.
        if (!hasContent(value)) return
        add(
            PrintRow(
                type = GalneZaPrintRowType.TwoColumns,
                left = textProvider(labelResId),
                center = value.orEmpty(),
                emphasized = emphasized
            )
        )
    }

    /**
     * The row is kept when any cell has content. Null cells become empty strings so the row always
     * has all three columns filled.
     */
    private fun MutableList<PrintRow>.addThreeColumnRow(
        first: String?,
        second: String?,
        third: String?,
        emphasized: Boolean = false,
    ) {
        if (!hasContent(first, second, third)) return
        add(
            PrintRow(
                type = GalneZaPrintRowType.ThreeColumns,
                left = first.orEmpty(),
                center = second.orEmpty(),
                right = third.orEmpty(),
                emphasized = emphasized
            )
        )
    }

    private fun MutableList<PrintRow>.addSectionWithDivider(
        textProvider: (Int) -> String,
        titleResId: Int,
    ) {
        // The divider and the heading are always added as a pair, and the divider comes first.
        add(
            PrintRow(
                type = GalneZaPrintRowType.Divider
            )
        )
        add(
            PrintRow(
                type = GalneZaPrintRowType.Section,
                left = textProvider(titleResId),
                emphasized = true
            )
        )
    }

    // True when any value is neither blank nor a lone "-" placeholder
    private fun hasContent(vararg values: String?): Boolean {
        // The trimmed comparison also catches padded placeholders such as " - ". hasContent(null,
        // "  ", " - ") is false, while hasContent("-", "0") is true, because "0" counts as
        // content.
        return values.any { !it.isNullOrBlank() && it != "-" && it.trim() != "-" }
    }

    /**
     * This is the default textProvider: it passes the resource id to ResourceHelper.getString.
     */
    private fun resolveResourceString(resId: Int): String = ResourceHelper.getString(resId)
}
