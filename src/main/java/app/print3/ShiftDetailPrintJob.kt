/*
 * Renders a shift report as a fixed sequence of print commands sent to one printer, holding the
 * per-device lock from PrinterService for the whole job so that other jobs asking for the same key
 * wait until it finishes. A header always prints first: staff, start time, an end time when the
 * shift is closed, and the duration. Each report block after it prints only when a matching key is
 * in sections and the model holds the data for that block. A block is laid out through
 * PrinterHelper as a heading at fontHeight 1, an optional column header and split line, the data
 * rows, an optional total row and a blank line. Amounts go through MoneyFormatter with the
 * caller's currency symbol, and the job ends with a print-time row and a paper feed before the
 * lock is released.
 */
package app.print3

import app.format.LanguageUtils
import app.format.MoneyFormatter
import app.format.ResourceStrings
import app.format.TimezoneDateManager
import app.pricing.PaymentChannels
import app.print2.DurationFormatter
import app.printer2.PrinterService
import com.fensaren.data.change_schedule.model.PaxCheckoutCardInfoModel
import com.fensaren.data.change_schedule.model.PrintShiftDetailModel
import com.fensaren.data.change_schedule.model.RefundInfo
import com.fensaren.data.change_schedule.model.ProductCategoryModel
import com.fensaren.data.change_schedule.model.ProductSkuModel
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_data.R
import kotlin.math.abs

/**
 * Prints the shift report on the given printer while holding that printer's lock.
 * [sections] selects which report blocks are printed.
 */
suspend fun ShiftDetailPrintJob(
    printerKey: String,
    printer: PrinterEntity?,
    model: PrintShiftDetailModel,
    sections: List<String>,
    currency: String
) {
    // PrinterHelper.instance is read once, so every row below goes through the same helper; the
    // other locals are aliases for objects used without construction.
    val printerHelper = PrinterHelper.instance
    val resourceStrings = ResourceStrings
    val moneyFormatter = MoneyFormatter
    val timezoneDateManager = TimezoneDateManager
    val durationFormatter = DurationFormatter

    // With no PrinterEntity the job still runs: the brand falls back to "universal", the mode to
    // "text" and the width to 0. These three values feed every printText and printSplitLine call,
    // while the row printers receive the possibly null entity itself.
    val printerBrand = printer?.printer_brand ?: "universal"
    val printType = printer?.printer_mode ?: "text"
    // printWidth is used only for split lines, and a width of 0 is passed through unchanged,
    // leaving its layout to printSplitLine.
    val printWidth = printer?.print_width ?: 0

    // The lock is keyed by printerKey, the same string passed as deviceSn on every call below.
    val lock = PrinterService.getDeviceLock(printerKey)
    // lock() is called before entering try, so if acquiring fails, the finally block does not call
    // unlock on a lock this job never held.
    lock.lock()
    // Everything from the title to the paper feed runs inside this try, so the lock is held for
    // the whole report.
    try {
        // Centered title at fontHeight 1. The single-space text after it serves as a blank
        // separator line throughout the report.
        printerHelper.printText(
            resourceStrings.getStringOrId(R.string.print_shift_report),
            align = "center",
            fontHeight = 1,
            deviceSn = printerKey,
            brand = printerBrand,
            paperType = printType,
        )
        printerHelper.printText(
            " ",
            deviceSn = printerKey,
            brand = printerBrand,
            paperType = printType,
        )
        // Staff row; a null creator prints an empty value column.
        printerHelper.printTwoColumnRow(
            resourceStrings.getStringOrId(R.string.print_staff),
            model.shift_info.creator ?: "",
            deviceSn = printerKey,
            printerEntity = printer
        )
        // A missing startTime falls back to 0 and is still formatted rather than skipped; the
        // MM-dd HH:mm pattern leaves out the year.
        printerHelper.printTwoColumnRow(
            resourceStrings.getStringOrId(R.string.print_start),
            timezoneDateManager.formatMillis(model.shift_info.startTime ?: 0, "MM-dd HH:mm"),
            deviceSn = printerKey,
            printerEntity = printer
        )
        // An end time is printed only once the shift is closed, so an open shift's report shows a
        // start and a duration but no end row.
        if (model.shift_info.is_end) {
            printerHelper.printTwoColumnRow(
                resourceStrings.getStringOrId(R.string.print_end),
                timezoneDateManager.formatMillis(model.shift_info.endTime ?: 0, "MM-dd HH:mm"),
                deviceSn = printerKey,
                printerEntity = printer
            )
        }
        // shiftDuration is divided by 1000 and then by 60 before formatting, so 5,400,000 becomes
        // 90. A null duration is formatted as 0, and a null result from formatDuration prints as
        // an empty value column.
        printerHelper.printTwoColumnRow(
            resourceStrings.getStringOrId(R.string.shift_shift_duration),
            durationFormatter.formatDuration((model.shift_info.shiftDuration ?: 0) / 1000 / 60).orEmpty(),
            deviceSn = printerKey,
            printerEntity = printer
        )
        // This split line closes the header and is printed whatever sections are selected.
        printerHelper.printSplitLine(printerKey, printWidth, printerBrand, printType, printer)

        // 1. 结余信息 (summary)
        if (sections.contains("summary")) {
            // If summary is selected but the summary object is null, nothing prints for this
            // block, not even its heading.
            val summary = model.shift_info.summary
            if (summary != null) {
                printerHelper.printText(
                    resourceStrings.getStringOrId(R.string.print_summary), fontHeight = 1, align = "left",
                    deviceSn = printerKey,
                    brand = printerBrand,
                    paperType = printType
                )
                // The rows run from the gross product amount through deductions, fees and tax to
                // net sales. None of them is added up here; each figure comes straight from the
                // model.
                printerHelper.printTwoColumnRow(
                    resourceStrings.getStringOrId(R.string.print_total_product_amount),
                    moneyFormatter.formatWithCustomSymbol(summary.dishesTotalAmount, customCurrencySymbol = currency),
                    deviceSn = printerKey,
                    printerEntity = printer
                )
                // One row per special discount, each with a minus sign; a null list prints no rows
                // and a null amount prints as 0.
                summary.special_discounts?.forEach {
                    printerHelper.printTwoColumnRow(
                        resourceStrings.getStringWithParams(R.string.print_special_name_discount, it.name.orEmpty()),
                        moneyFormatter.formatWithCustomSymbol(it.amount ?: 0L, customCurrencySymbol = currency, mathSymbol = "-"),
                        deviceSn = printerKey,
                        printerEntity = printer
                    )
                }
                // The order-level discount always prints, even when it is zero, and always with a
                // minus sign.
                printerHelper.printTwoColumnRow(
                    resourceStrings.getStringOrId(R.string.print_order_discount_amount),
                    moneyFormatter.formatWithCustomSymbol(summary.discountAmount, customCurrencySymbol = currency, mathSymbol = "-"),
                    deviceSn = printerKey,
                    printerEntity = printer
                )

                // Only taxes with an amount above 0 get a row; zero and negative entries are
                // skipped without notice.
                summary.dishes_taxes?.forEach {
                    if (it.amount > 0) {
                        printerHelper.printTwoColumnRow(
                            it.name.orEmpty(),
                            moneyFormatter.formatWithCustomSymbol(it.amount, customCurrencySymbol = currency),
                            deviceSn = printerKey,
                            printerEntity = printer
                        )
                    }
                }
                // The service fee row appears only when the amount is above 0; a null service_fee
                // or a null amount counts as 0.
                if ((summary.service_fee?.amount ?: 0) > 0) {
                    printerHelper.printTwoColumnRow(
                        resourceStrings.getStringOrId(R.string.common_service_fee_no_tax),
                        moneyFormatter.formatWithCustomSymbol(summary.service_fee?.amount ?: 0, customCurrencySymbol = currency),
                        deviceSn = printerKey,
                        printerEntity = printer
                    )
                }

                // The packing fee prints whenever the field is non-null, including 0. The
                // additional charge and commission rows below also need a value above 0.
                summary.package_fee?.let {
                    printerHelper.printTwoColumnRow(
                        resourceStrings.getStringOrId(R.string.common_packing_fee),
                        moneyFormatter.formatWithCustomSymbol(it.toLong(), customCurrencySymbol = currency),
                        deviceSn = printerKey,
                        printerEntity = printer
                    )
                }
                // The additional charge needs both a non-null value and a value above 0.
                summary.additional_costs_amount?.let {
                    if (it > 0) printerHelper.printTwoColumnRow(
                        resourceStrings.getStringOrId(R.string.new_fee_additional_charge),
                        moneyFormatter.formatWithCustomSymbol(it.toLong(), customCurrencySymbol = currency),
                        deviceSn = printerKey,
                        printerEntity = printer
                    )
                }
                // The temporary charge has no condition and always prints.
                printerHelper.printTwoColumnRow(
                    resourceStrings.getStringOrId(R.string.common_temporary_charge),
                    moneyFormatter.formatWithCustomSymbol(summary.temporary_charge_amount, customCurrencySymbol = currency),
                    deviceSn = printerKey,
                    printerEntity = printer
                )
                // The voucher total prints whenever it is present, zero included.
                summary.coupon_total_amount?.let {
                    printerHelper.printTwoColumnRow(
                        resourceStrings.getStringOrId(R.string.voucher_total),
                        moneyFormatter.formatWithCustomSymbol(it.toLong(), customCurrencySymbol = currency),
                        deviceSn = printerKey,
                        printerEntity = printer
                    )
                }
                // The commission row needs a non-null value above 0.
                summary.commission_fee_amount?.let {
                    if (it > 0) printerHelper.printTwoColumnRow(
                        resourceStrings.getStringOrId(R.string.print_commission_fee),
                        moneyFormatter.formatWithCustomSymbol(it.toLong(), customCurrencySymbol = currency),
                        deviceSn = printerKey,
                        printerEntity = printer
                    )
                }
                // The sign is taken out of the number: abs supplies the digits and the math symbol
                // carries the direction. 30 prints as 30 with "-" and -20 prints as 20 with "+"; 0
                // is not above 0, so it prints with "+".
                printerHelper.printTwoColumnRow(
                    resourceStrings.getStringOrId(R.string.common_round_down),
                    moneyFormatter.formatWithCustomSymbol(
                        abs(summary.round_down_total_amount),
                        customCurrencySymbol = currency,
                        mathSymbol = if (summary.round_down_total_amount > 0) "-" else "+"
                    ),
                    deviceSn = printerKey,
                    printerEntity = printer
                )
                // The minus symbol is fixed here and does not depend on the sign of refundAmount.
                printerHelper.printTwoColumnRow(
                    resourceStrings.getStringOrId(R.string.print_refund),
                    moneyFormatter.formatWithCustomSymbol(summary.refundAmount, customCurrencySymbol = currency, mathSymbol = "-"),
                    deviceSn = printerKey,
                    printerEntity = printer
                )

                // toLong() runs before the zero test, so a value that converts to 0 is skipped.
                // The sign is reversed into the symbol: 150 prints as 150 with "-", and -150
                // prints as 150 with "+".
                summary.payable_tax?.toLong()?.let {
                    if (it != 0L) {
                        printerHelper.printTwoColumnRow(
                            resourceStrings.getStringOrId(R.string.common_tax_amount),
                            moneyFormatter.formatWithCustomSymbol(
                                abs(it),
                                customCurrencySymbol = currency,
                                mathSymbol = if (it < 0) "+" else "-"
                            ),
                            deviceSn = printerKey,
                            printerEntity = printer
                        )
                    }
                }

                // Net sales is taken from the model as is and always closes the block.
                printerHelper.printTwoColumnRow(
                    resourceStrings.getStringOrId(R.string.print_actual_sales),
                    moneyFormatter.formatWithCustomSymbol(summary.netSales, customCurrencySymbol = currency),
                    deviceSn = printerKey,
                    printerEntity = printer
                )
                // Blank line separating this block from the next. It is inside the null check, so
                // it appears only when the block printed.
                printerHelper.printText(" ", deviceSn = printerKey, brand = printerBrand, paperType = printType)
            }
        }
        // 2. 折扣统计 (order_discount_list)
        if (sections.contains("summary") || sections.contains("discount")) {
            // This block prints for either summary or discount but still reads from the summary
            // object, so a null summary prints nothing. An empty list is also skipped, so no
            // heading appears without rows under it.
            model.shift_info.summary?.order_discount_list?.let { discounts ->
                if (discounts.isNotEmpty()) {
                    printerHelper.printText(
                        resourceStrings.getStringOrId(R.string.shift_op_discount_reason),
                        align = "left",
                        fontHeight = 1,
                        deviceSn = printerKey,
                        brand = printerBrand,
                        paperType = printType
                    )
                    // Three columns: the reason name, how many times it was used, and the amount.
                    // A null name prints as "-" and a null amount as 0.
                    printerHelper.printThreeColumnRow(
                        resourceStrings.getStringOrId(R.string.print_name),
                        resourceStrings.getStringOrId(R.string.print_quantity),
                        resourceStrings.getStringOrId(R.string.print_price),
                        deviceSn = printerKey,
                        printerEntity = printer
                    )
                    // The split line separates the column header from the per-reason rows.
                    printerHelper.printSplitLine(printerKey, printWidth, printerBrand, printType, printer)
                    discounts.forEach { discount ->
                        printerHelper.printThreeColumnRow(
                            discount.name ?: "-",
                            discount.quantity.toString(),
                            moneyFormatter.formatWithCustomSymbol(discount.amount ?: 0, customCurrencySymbol = currency),
                            deviceSn = printerKey,
                            printerEntity = printer
                        )
                    }
                    // This blank line sits inside the isNotEmpty check, so an empty discount list
                    // adds no spacing.
                    printerHelper.printText(" ", deviceSn = printerKey, brand = printerBrand, paperType = printType)
                }
            }
        }

        // 4. 小费统计 (tips)
        if (sections.contains("tips")) {
            // The tips heading and the four fixed totals print whenever tips is non-null; each
            // missing total prints as 0.
            model.shift_info.tips?.let { tips ->
                printerHelper.printText(resourceStrings.getStringOrId(R.string.tips_xiaofei), align = "left", fontHeight = 1,
                    deviceSn = printerKey, brand = printerBrand, paperType = printType)
                printerHelper.printTwoColumnRow(
                    resourceStrings.getStringOrId(R.string.tips_cash_tips),
                    moneyFormatter.formatWithCustomSymbol(tips.cash_tips ?: 0, customCurrencySymbol = currency),
                    deviceSn = printerKey,
                    printerEntity = printer
                )
                printerHelper.printTwoColumnRow(
                    resourceStrings.getStringOrId(R.string.tips_third_party_payment_tips),
                    moneyFormatter.formatWithCustomSymbol(tips.third_party_payment_tips ?: 0, customCurrencySymbol = currency),
                    deviceSn = printerKey,
                    printerEntity = printer
                )
                printerHelper.printTwoColumnRow(
                    resourceStrings.getStringOrId(R.string.tips_other_tips),
                    moneyFormatter.formatWithCustomSymbol(tips.non_cash_tips ?: 0, customCurrencySymbol = currency),
                    deviceSn = printerKey,
                    printerEntity = printer
                )
                printerHelper.printTwoColumnRow(
                    resourceStrings.getStringOrId(R.string.tips_total_tips),
                    moneyFormatter.formatWithCustomSymbol(tips.tips_total ?: 0, customCurrencySymbol = currency),
                    deviceSn = printerKey,
                    printerEntity = printer
                )

                // The per-order table appears only when there is at least one tip item. Otherwise
                // the block is just the four totals and a blank line.
                if (!tips.tips_items.isNullOrEmpty()) {
                    val tipsItems = tips.tips_items
                    // The count row shows the list size, which is at least 1 in this branch.
                    printerHelper.printTwoColumnRow(
                        resourceStrings.getStringOrId(R.string.number_tips),
                        (tipsItems?.size ?: 0).toString(),
                        deviceSn = printerKey,
                        printerEntity = printer
                    )

                    // Non-null whenever the tips list exists; rows then carry a cash marker column
                    val cashCheck = tipsItems?.forEach { it.payment_method.orEmpty().contains("cash") }
                    // Header row of the per-order table, printed with isTable = true; the data
                    // rows below pass false.
                    printerHelper.printFourColumnRow(
                        mealNumber = resourceStrings.getStringOrId(R.string.no),
                        amount = resourceStrings.getStringOrId(R.string.subtotal),
                        tips = resourceStrings.getStringOrId(R.string.tips),
                        total = resourceStrings.getStringOrId(R.string.total),
                        deviceSn = printerKey,
                        printerEntity = printer,
                        isTable = true
                    )
                    // Each row holds the meal number with a leading space, the checkout amount,
                    // the tip with its ratio and a cash marker, and the checkout plus the tip. A
                    // tip of 300 on a checkout of 2000, with ratio 15 and a payment_method
                    // containing cash, gives the tip formatted with (15%)* after it and a total
                    // built from 2300.0. A non-cash payment gets a space instead of the star, so
                    // the column width stays the same. A null tips_amount makes the total the
                    // checkout alone, and a null checkout_amount makes it null.
                    tipsItems?.forEach { tip ->
                        printerHelper.printFourColumnRow(
                            mealNumber = " #${tip.meal_number}",
                            amount = printerHelper.formatAmount(tip.checkout_amount?.toDouble(), 10_000),
                            tips = printerHelper.formatAmount(tip.tips_amount?.toDouble(), 1000) + "(${tip.tips_ratio}%)${if (cashCheck != null) {if (tip.payment_method.orEmpty().contains("cash")) "*" else " "} else {""}}",
                            total = printerHelper.formatAmount(tip.checkout_amount?.let { c -> tip.tips_amount?.let { c + it } ?: c }?.toDouble(), 10_000),
                            deviceSn = printerKey,
                            printerEntity = printer,
                            isTable = false
                        )
                    }
                }
                // The closing blank line prints whenever tips is non-null, whether or not the
                // per-order table printed.
                printerHelper.printText(" ", deviceSn = printerKey, brand = printerBrand, paperType = printType)
            }
        }

        // 5. 交易统计 (transaction)
        if (sections.contains("transactions")) {
            // The counts print as plain numbers through toString; only averageIncome and the
            // top-up are formatted as money.
            model.shift_info.transaction?.let { trans ->
                printerHelper.printText(resourceStrings.getStringOrId(R.string.print_transactions), align = "left", fontHeight = 1,
                    deviceSn = printerKey, brand = printerBrand, paperType = printType)
                printerHelper.printTwoColumnRow(
                    resourceStrings.getStringOrId(R.string.print_checked_out),
                    trans.checkout_Times.toString(),
                    deviceSn = printerKey,
                    printerEntity = printer
                )
                printerHelper.printTwoColumnRow(
                    resourceStrings.getStringOrId(R.string.print_average_income_value),
                    moneyFormatter.formatWithCustomSymbol(trans.averageIncome, customCurrencySymbol = currency),
                    deviceSn = printerKey,
                    printerEntity = printer
                )
                printerHelper.printTwoColumnRow(
                    resourceStrings.getStringOrId(R.string.shift_op_sold_categories),
                    trans.soldCategoryNumber.toString(),
                    deviceSn = printerKey,
                    printerEntity = printer
                )
                printerHelper.printTwoColumnRow(
                    resourceStrings.getStringOrId(R.string.print_sold_products),
                    trans.soldDishesNumber.toString(),
                    deviceSn = printerKey,
                    printerEntity = printer
                )
                printerHelper.printTwoColumnRow(
                    resourceStrings.getStringOrId(R.string.print_refund),
                    trans.refundTimes.toString(),
                    deviceSn = printerKey,
                    printerEntity = printer
                )
                printerHelper.printTwoColumnRow(
                    resourceStrings.getStringOrId(R.string.print_refund_products),
                    trans.refundDishesNumber.toString(),
                    deviceSn = printerKey,
                    printerEntity = printer
                )
                // The top-up row needs a non-null value above 0.
                trans.topUpAmount?.let {
                    if (it > 0) {
                        printerHelper.printTwoColumnRow(
                            resourceStrings.getStringOrId(R.string.reload_reload),
                            moneyFormatter.formatWithCustomSymbol(it.toLong(), customCurrencySymbol = currency),
                            deviceSn = printerKey,
                            printerEntity = printer
                        )
                    }
                }

                printerHelper.printText(" ", deviceSn = printerKey, brand = printerBrand, paperType = printType)
            }
        }

        // 6. 钱箱统计 (cash_drawer_summary)
        if (sections.contains("cash_drawer")) {
            // The drawer lines print in this order: start cash, order income, pay-in, refund,
            // pay-out, an optional top-up, then expected cash. Refund gets a fixed minus sign and
            // pay-out gets none.
            model.shift_info.cashDrawerSummary?.let { cashDrawer ->
                printerHelper.printText(resourceStrings.getStringOrId(R.string.print_cash_drawer_report), align = "left", fontHeight = 1,
                    deviceSn = printerKey, brand = printerBrand, paperType = printType)
                printerHelper.printTwoColumnRow(
                    resourceStrings.getStringOrId(R.string.print_start_cash),
                    moneyFormatter.formatWithCustomSymbol(cashDrawer.startCash, customCurrencySymbol = currency),
                    deviceSn = printerKey,
                    printerEntity = printer
                )
                printerHelper.printTwoColumnRow(
                    resourceStrings.getStringOrId(R.string.print_order_income),
                    moneyFormatter.formatWithCustomSymbol(cashDrawer.orderIncome, customCurrencySymbol = currency),
                    deviceSn = printerKey,
                    printerEntity = printer
                )
                printerHelper.printTwoColumnRow(
                    resourceStrings.getStringOrId(R.string.print_pay_in),
                    moneyFormatter.formatWithCustomSymbol(cashDrawer.payIn, customCurrencySymbol = currency),
                    deviceSn = printerKey,
                    printerEntity = printer
                )
                printerHelper.printTwoColumnRow(
                    resourceStrings.getStringOrId(R.string.print_refund),
                    moneyFormatter.formatWithCustomSymbol(cashDrawer.refundAmount, customCurrencySymbol = currency, mathSymbol = "-"),
                    deviceSn = printerKey,
                    printerEntity = printer
                )
                printerHelper.printTwoColumnRow(
                    resourceStrings.getStringOrId(R.string.print_pay_out),
                    moneyFormatter.formatWithCustomSymbol(cashDrawer.payOut, customCurrencySymbol = currency),
                    deviceSn = printerKey,
                    printerEntity = printer
                )
                // Top-up cash prints only when it is present and above 0.
                cashDrawer.topUpCash?.let {
                    if (it > 0) {
                        printerHelper.printTwoColumnRow(
                            resourceStrings.getStringOrId(R.string.reload_reload_cash),
                            moneyFormatter.formatWithCustomSymbol(it.toLong(), customCurrencySymbol = currency),
                            deviceSn = printerKey,
                            printerEntity = printer
                        )
                    }
                }
                printerHelper.printTwoColumnRow(
                    resourceStrings.getStringOrId(R.string.print_expected_cash),
                    moneyFormatter.formatWithCustomSymbol(cashDrawer.expectedCash, customCurrencySymbol = currency),
                    deviceSn = printerKey,
                    printerEntity = printer
                )
                // Counted cash and the over/short comparison exist only after the shift is closed,
                // so an open shift's drawer block stops at expected cash.
                if (model.shift_info.is_end) {
                    printerHelper.printTwoColumnRow(
                        resourceStrings.getStringOrId(R.string.print_actual_end_cash),
                        moneyFormatter.formatWithCustomSymbol(cashDrawer.actualEndCash, customCurrencySymbol = currency),
                        deviceSn = printerKey,
                        printerEntity = printer
                    )
                    // The over and short rows are each skipped when zero, so a balanced drawer
                    // shows only the actual end cash.
                    if (cashDrawer.overCash != 0L) {
                        printerHelper.printTwoColumnRow(
                            resourceStrings.getStringOrId(R.string.print_over),
                            moneyFormatter.formatWithCustomSymbol(cashDrawer.overCash, customCurrencySymbol = currency),
                            deviceSn = printerKey,
                            printerEntity = printer
                        )
                    }
                    if (cashDrawer.shortCash != 0L) {
                        printerHelper.printTwoColumnRow(
                            resourceStrings.getStringOrId(R.string.print_short),
                            moneyFormatter.formatWithCustomSymbol(cashDrawer.shortCash, customCurrencySymbol = currency),
                            deviceSn = printerKey,
                            printerEntity = printer
                        )
                    }
                }

                printerHelper.printText(" ", deviceSn = printerKey, brand = printerBrand, paperType = printType)
            }
        }

        // 7. 支付报表 (pay_amount_info)
        if (sections.contains("payment")) {
            // One row per payment entry. The label comes from PaymentChannels using the channel,
            // sub-channel and form, with a null channel passed as an empty string.
            model.shift_info.payAmountInfo?.let { payments ->
                printerHelper.printText(resourceStrings.getStringOrId(R.string.print_payment_report), align = "left", fontHeight = 1,
                    deviceSn = printerKey, brand = printerBrand, paperType = printType)
                printerHelper.printThreeColumnRow(
                    resourceStrings.getStringOrId(R.string.print_payment_method),
                    resourceStrings.getStringOrId(R.string.print_price),
                    resourceStrings.getStringOrId(R.string.print_percent),
                    deviceSn = printerKey,
                    printerEntity = printer
                )
                printerHelper.printSplitLine(printerKey, printWidth, printerBrand, printType, printer)
                // percent is multiplied by 100 and printed with two decimals: 0.125 prints as
                // 12.50%, or as %12.50 when the app language is tr. String.format without a Locale
                // uses the device default, so the decimal separator follows that default.
                payments.forEach { pay ->
                    printerHelper.printThreeColumnRow(
                        PaymentChannels.getPayChannelLabel(pay.payChannel.orEmpty(), pay.pay_sub_channel, pay.payment_form),
                        moneyFormatter.formatWithCustomSymbol(pay.amount, customCurrencySymbol = currency),
                        if (LanguageUtils.getAppLanguage() == "tr") "%" + String.format("%.2f", pay.percent * 100) else String.format("%.2f", pay.percent * 100) + "%",
                        deviceSn = printerKey,
                        printerEntity = printer
                    )
                }
                // The total row reads pay_amount from total_summary instead of adding the rows
                // above. It prints 0 when total_summary is absent and leaves the percent column
                // empty.
                printerHelper.printSplitLine(printerKey, printWidth, printerBrand, printType, printer)
                printerHelper.printThreeColumnRow(
                    resourceStrings.getStringOrId(R.string.common_total),
                    moneyFormatter.formatWithCustomSymbol(model.total_summary?.pay_amount ?: 0, customCurrencySymbol = currency),
                    "",
                    deviceSn = printerKey,
                    printerEntity = printer
                )
                printerHelper.printText(" ", deviceSn = printerKey, brand = printerBrand, paperType = printType)
            }
        }
        // Credit Tip Audit
        if (sections.contains("credit_card_report") || sections.contains("credit_tip_audit")) {
            // Either credit_card_report or credit_tip_audit selects this block. Rows come from
            // model.pax_checkout_infos, while the closing totals come from
            // shift_info.pax_checkout_summary, so the totals are skipped on their own when that
            // summary is null.
            model.pax_checkout_infos?.let { paxInfos ->
                if (paxInfos.isNotEmpty()) {
                    printerHelper.printText(resourceStrings.getStringOrId(R.string.shift_op_credit_tip_audit), align = "left", fontHeight = 1,
                        deviceSn = printerKey, brand = printerBrand, paperType = printType)
                    printerHelper.printThreeColumnRow(
                        resourceStrings.getStringOrId(R.string.shift_op_table_meal_number),
                        resourceStrings.getStringOrId(R.string.subtotal),
                        resourceStrings.getStringOrId(R.string.tips_xiaofei),
                        deviceSn = printerKey,
                        printerEntity = printer
                    )
                    printerHelper.printSplitLine(printerKey, printWidth, printerBrand, printType, printer)


                    // A new builder for each row holds the label for the first column.
                    paxInfos.forEach { paxInfo ->
                        val tableNo = StringBuilder()
                        // With no table number, the label is #meal or empty; with a table number,
                        // it is the table plus (#meal) when a meal number exists. Table A3 with
                        // meal 12 gives A3(#12), meal 12 alone gives #12, and neither gives an
                        // empty cell. Blank means null or whitespace only.
                        if (paxInfo.table_num.isNullOrBlank()) {
                            if (!paxInfo.meal_number.isNullOrBlank()) {
                                tableNo.append("#").append(paxInfo.meal_number)
                            }
                        } else {
                            tableNo.append(paxInfo.table_num)
                            if (!paxInfo.meal_number.isNullOrBlank()) {
                                tableNo.append("(").append("#").append(paxInfo.meal_number).append(")")
                            }
                        }
                        // The tips column gets "+" only when tips_amount is above 0; zero and
                        // negative amounts are formatted with an empty math symbol.
                        printerHelper.printThreeColumnRow(
                            tableNo.toString(),
                            moneyFormatter.formatWithCustomSymbol(paxInfo.total, customCurrencySymbol = currency),
                            moneyFormatter.formatWithCustomSymbol(
                                paxInfo.tips_amount,
                                customCurrencySymbol = currency,
                                mathSymbol = if (paxInfo.tips_amount > 0) "+" else ""
                            ),
                            deviceSn = printerKey,
                            printerEntity = printer
                        )
                    }
                    // This split line separates the per-order rows from the right-aligned
                    // subtotal, tips and total lines.
                    printerHelper.printSplitLine(printerKey, printWidth, printerBrand, printType, printer)
                    // 汇总
                    model.shift_info.pax_checkout_summary?.let { summary ->
                        printerHelper.printText(
                            resourceStrings.getStringOrId(R.string.subtotal) + ": ${
                                moneyFormatter.formatWithCustomSymbol(
                                    summary.sub_total,
                                    customCurrencySymbol = currency
                                )
                            }",
                            align = "right",
                            deviceSn = printerKey,
                            brand = printerBrand,
                            paperType = printType,
                        )
                        printerHelper.printText(
                            resourceStrings.getStringOrId(R.string.tips_xiaofei) + ": ${
                                moneyFormatter.formatWithCustomSymbol(
                                    summary.tips_total,
                                    customCurrencySymbol = currency
                                )
                            }",
                            align = "right",
                            deviceSn = printerKey,
                            brand = printerBrand,
                            paperType = printType,
                        )
                        printerHelper.printText(
                            resourceStrings.getStringOrId(R.string.common_total) + ": ${
                                moneyFormatter.formatWithCustomSymbol(
                                    summary.total,
                                    customCurrencySymbol = currency
                                )
                            }",
                            align = "right",
                            deviceSn = printerKey,
                            brand = printerBrand,
                            paperType = printType,
                        )
                    }
                    // The blank line prints even when the summary totals were skipped, because it
                    // sits outside that null check.
                    printerHelper.printText(" ", deviceSn = printerKey, brand = printerBrand, paperType = printType)
                }
            }
        }

        // 信用卡分类统计
        if (sections.contains("credit_card_report") || sections.contains("credit_card_breakdown")) {
            // Either credit_card_report or credit_card_breakdown selects this block, so
            // credit_card_report alone prints both credit sections. An empty or null list prints
            // nothing.
            model.shift_info.pax_checkout_card_infos?.let { cardInfos ->
                if (cardInfos.isNotEmpty()) {
                    printerHelper.printText(
                        resourceStrings.getStringOrId(R.string.shift_op_credit_card_breakdown),
                        align = "left",
                        fontHeight = 1,
                        deviceSn = printerKey,
                        brand = printerBrand,
                        paperType = printType
                    )

                    // Two columns per card type, the name (empty if null) and the amount; no total
                    // row follows.
                    cardInfos.forEach { cardInfo: PaxCheckoutCardInfoModel ->
                        printerHelper.printTwoColumnRow(
                            cardInfo.name.orEmpty(),
                            moneyFormatter.formatWithCustomSymbol(cardInfo.amount, customCurrencySymbol = currency),
                            deviceSn = printerKey,
                            printerEntity = printer
                        )
                    }
                    printerHelper.printText(" ", deviceSn = printerKey, brand = printerBrand, paperType = printType)
                }
            }
        }
        // 8. 退款报表 (refund_info)
        if (sections.contains("refund")) {
            // The refund breakdown follows the payment report's layout: method, amount and percent
            // rows, then a total from total_summary.refund_amount rather than a sum of the rows.
            model.shift_info.refundInfo?.let { refundsInfo ->
                printerHelper.printText(resourceStrings.getStringOrId(R.string.print_refund_report), align = "left", fontHeight = 1,
                    deviceSn = printerKey, brand = printerBrand, paperType = printType)
                printerHelper.printThreeColumnRow(
                    resourceStrings.getStringOrId(R.string.print_method),
                    resourceStrings.getStringOrId(R.string.print_price),
                    resourceStrings.getStringOrId(R.string.print_percent),
                    deviceSn = printerKey,
                    printerEntity = printer
                )
                printerHelper.printSplitLine(printerKey, printWidth, printerBrand, printType, printer)
                // Only the channel value cash is replaced by the localized cash label. Any other
                // channel prints its raw string, and a null channel prints empty. The percent uses
                // the same tr-dependent placement of the sign as the payment report.
                refundsInfo.forEach { ref: RefundInfo ->
                    printerHelper.printThreeColumnRow(
                        if (ref.channel == "cash") resourceStrings.getStringOrId(R.string.print_cash) else ref.channel.orEmpty(),
                        moneyFormatter.formatWithCustomSymbol(ref.amount, customCurrencySymbol = currency),
                        if (LanguageUtils.getAppLanguage() == "tr") "%" + String.format("%.2f", ref.percent * 100) else String.format("%.2f", ref.percent * 100) + "%",
                        deviceSn = printerKey,
                        printerEntity = printer
                    )
                }
                printerHelper.printSplitLine(printerKey, printWidth, printerBrand, printType, printer)
                printerHelper.printThreeColumnRow(
                    resourceStrings.getStringOrId(R.string.common_total),
                    moneyFormatter.formatWithCustomSymbol(model.total_summary?.refund_amount ?: 0, customCurrencySymbol = currency),
                    "",
                    deviceSn = printerKey,
                    printerEntity = printer
                )
                printerHelper.printText(" ", deviceSn = printerKey, brand = printerBrand, paperType = printType)
            }
        }

        // 9. 销售分类 (sold_category)
        if (sections.contains("sold_product") || sections.contains("sold_category")) {
            // Categories print for sold_product as well as for sold_category, so asking for sold
            // products gives both this block and the product block.
            model.sold_category?.let { categories ->
                printerHelper.printText(resourceStrings.getStringOrId(R.string.shift_op_sold_categories), align = "left", fontHeight = 1,
                    deviceSn = printerKey, brand = printerBrand, paperType = printType)
                printerHelper.printThreeColumnRow(
                    resourceStrings.getStringOrId(R.string.print_products),
                    resourceStrings.getStringOrId(R.string.print_quantity),
                    resourceStrings.getStringOrId(R.string.print_price),
                    deviceSn = printerKey,
                    printerEntity = printer
                )
                printerHelper.printSplitLine(printerKey, printWidth, printerBrand, printType, printer)
                // Each category row prints its name, quantity and amount; a null name prints empty
                // and a null sales_amount prints as 0.
                categories.forEach { cat: ProductCategoryModel ->
                    printerHelper.printThreeColumnRow(
                        cat.name.orEmpty(),
                        cat.sales_quantity.toString(),
                        moneyFormatter.formatWithCustomSymbol(cat.sales_amount ?: 0L, customCurrencySymbol = currency),
                        deviceSn = printerKey,
                        printerEntity = printer
                    )
                }
                printerHelper.printSplitLine(printerKey, printWidth, printerBrand, printType, printer)
                // The category total reuses sold_dishes_quantity and sold_dishes_amount from
                // total_summary, the same figures as the total row of the product block.
                printerHelper.printThreeColumnRow(
                    resourceStrings.getStringOrId(R.string.common_total),
                    (model.total_summary?.sold_dishes_quantity ?: 0).toString(),
                    moneyFormatter.formatWithCustomSymbol(model.total_summary?.sold_dishes_amount ?: 0, customCurrencySymbol = currency),
                    deviceSn = printerKey,
                    printerEntity = printer
                )
                printerHelper.printText(" ", deviceSn = printerKey, brand = printerBrand, paperType = printType)
            }
        }

        // 10. 销售产品 (sold_dishes)
        if (sections.contains("sold_product")) {
            // Only sold_product selects this block.
            model.sold_dishes?.let { dishes ->
                printerHelper.printText(resourceStrings.getStringOrId(R.string.print_sold_products), align = "left", fontHeight = 1,
                    deviceSn = printerKey, brand = printerBrand, paperType = printType)
                printerHelper.printThreeColumnRow(
                    resourceStrings.getStringOrId(R.string.print_products),
                    resourceStrings.getStringOrId(R.string.print_quantity),
                    resourceStrings.getStringOrId(R.string.print_price),
                    deviceSn = printerKey,
                    printerEntity = printer
                )
                printerHelper.printSplitLine(printerKey, printWidth, printerBrand, printType, printer)
                // Each product row prints its name, quantity and amount; a null name prints empty
                // and a null sales_amount prints as 0.
                dishes.forEach { dish: ProductSkuModel ->
                    printerHelper.printThreeColumnRow(
                        dish.name.orEmpty(),
                        dish.sales_quantity.toString(),
                        moneyFormatter.formatWithCustomSymbol(dish.sales_amount ?: 0L, customCurrencySymbol = currency),
                        deviceSn = printerKey,
                        printerEntity = printer
                    )
                }

                printerHelper.printSplitLine(printerKey, printWidth, printerBrand, printType, printer)
                // The total row comes from total_summary, with each figure defaulting to 0, not
                // from the rows above.
                printerHelper.printThreeColumnRow(
                    resourceStrings.getStringOrId(R.string.common_total),
                    (model.total_summary?.sold_dishes_quantity ?: 0).toString(),
                    moneyFormatter.formatWithCustomSymbol(model.total_summary?.sold_dishes_amount ?: 0, customCurrencySymbol = currency),
                    deviceSn = printerKey,
                    printerEntity = printer
                )
                printerHelper.printText(" ", deviceSn = printerKey, brand = printerBrand, paperType = printType)
            }
        }

        // 11. 退款产品 (refunded_dishes)
        if (sections.contains("refunded_product")) {
            // The rows reuse the sales_quantity and sales_amount fields of ProductSkuModel and
            // print them under the refunded-products heading.
            model.refunded_dishes?.let { refundedDishes ->
                printerHelper.printText(resourceStrings.getStringOrId(R.string.print_refund_products), align = "left", fontHeight = 1,
                    deviceSn = printerKey, brand = printerBrand, paperType = printType)
                printerHelper.printThreeColumnRow(
                    resourceStrings.getStringOrId(R.string.print_products),
                    resourceStrings.getStringOrId(R.string.print_quantity),
                    resourceStrings.getStringOrId(R.string.print_price),
                    deviceSn = printerKey,
                    printerEntity = printer
                )
                printerHelper.printSplitLine(printerKey, printWidth, printerBrand, printType, printer)
                refundedDishes.forEach { ref: ProductSkuModel ->
                    printerHelper.printThreeColumnRow(
                        ref.name.orEmpty(),
                        ref.sales_quantity.toString(),
                        moneyFormatter.formatWithCustomSymbol(ref.sales_amount ?: 0L, customCurrencySymbol = currency),
                        deviceSn = printerKey,
                        printerEntity = printer
                    )
                }
                printerHelper.printSplitLine(printerKey, printWidth, printerBrand, printType, printer)
                // The total switches to the refunded_dishes figures of total_summary, each
                // defaulting to 0.
                printerHelper.printThreeColumnRow(
                    resourceStrings.getStringOrId(R.string.common_total),
                    (model.total_summary?.refunded_dishes_quantity ?: 0).toString(),
                    moneyFormatter.formatWithCustomSymbol(model.total_summary?.refunded_dishes_amount ?: 0, customCurrencySymbol = currency),
                    deviceSn = printerKey,
                    printerEntity = printer
                )
                printerHelper.printText(" ", deviceSn = printerKey, brand = printerBrand, paperType = printType)
            }
        }

        // The print time is read from the device clock when this row is reached and uses the same
        // MM-dd HH:mm pattern as the header.
        printerHelper.printTwoColumnRow(
            resourceStrings.getStringOrId(R.string.print_print_time),
            timezoneDateManager.formatMillis(System.currentTimeMillis(), "MM-dd HH:mm"),
            deviceSn = printerKey,
            printerEntity = printer
        )
        // 结束打印进行走纸
        printerHelper.feedPaper(printerKey, printerBrand, printType)
    } finally {
        // Runs on every exit from the try block, including an exception from any print call, so
        // the device lock is released.
        lock.unlock()
    }
}
