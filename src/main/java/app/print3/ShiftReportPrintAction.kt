/*
 * Prints an end-of-shift report to one printer as a sequence of text rows built from a
 * PrintShiftDetailModel. printShiftReport takes the lock for deviceId, prints a title and a staff,
 * time and duration block, then runs a series of optional blocks: summary, discounts, tips,
 * transactions, cash drawer, payments, credit card audit and breakdown, refunds, sold categories,
 * and sold and refunded products. Each block is gated by a key in sections and by its data being
 * non-null. It ends with the print time and a paper feed. All output goes through PrinterHelper
 * with the same device id, and amounts go through MoneyFormatter with the given currency symbol.
 */
package app.print3

import app.format.LanguageUtils
import app.format.MoneyFormatter
import app.format.ResourceStrings
import app.format.TimezoneDateManager
import app.print2.DurationFormatter
import app.pricing.PaymentChannels
import app.printer2.PrinterService
import com.fensaren.data.change_schedule.model.PrintShiftDetailModel
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_data.R
import kotlin.concurrent.withLock
import kotlin.math.abs

/**
 * 打印交班报表，按 sections 动态组装
 *
 * @param deviceId 打印机设备 ID
 * @param printer 打印机实体
 * @param detail 交班详情
 * @param sections 要打印的板块列表
 * @param currencySymbol 货币符号
 */
suspend fun printShiftReport(
    deviceId: String,
    printer: PrinterEntity?,
    detail: PrintShiftDetailModel,
    sections: List<String>,
    currencySymbol: String
) {
    // A null printer falls back to brand "universal", mode "text" and width 0. Only the printText,
    // printSplitLine and feedPaper calls receive these defaults. The row calls get the raw,
    // possibly null printer through printerEntity instead.
    val printerBrand = printer?.printer_brand ?: "universal"
    val printerMode = printer?.printer_mode ?: "text"
    // Passed only to printSplitLine, together with printerEntity. A width of 0 here means the
    // printer was null or had no width set.
    val printWidth = printer?.print_width ?: 0
    // Local aliases for the two helper objects. Every print call below goes through printHelper
    // with the same deviceId, so the whole report lands on one device.
    val printHelper = PrinterHelper
    val durationFormatter = DurationFormatter
    // The lock is looked up per deviceId. Two reports for different devices do not block each
    // other, but any other caller that takes the lock for the same id waits.
    val lifecycleMutex = PrinterService.getDeviceLock(deviceId)
    // Everything from the title to the final paper feed runs while the lock is held. Output from
    // other holders of the same device lock therefore cannot land between the report's lines.
    lifecycleMutex.withLock {
        // The title uses fontHeight 1 and centre alignment. Section headings below reuse
        // fontHeight 1 but are left-aligned.
        printHelper.printText(ResourceStrings.getStringOrId(R.string.print_shift_report), fontHeight = 1, align = "center", deviceSn = deviceId, brand = printerBrand, paperType = printerMode)

        // A single-space line is printed as a blank spacer. The same call closes every block
        // below.
        printHelper.printText(" ", deviceSn = deviceId, brand = printerBrand, paperType = printerMode)

        // 基本信息：员工、开始时间、结束时间、交班时长
        printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.print_staff), detail.shift_info.creator ?: "", deviceSn = deviceId, printerEntity = printer)
        // A null startTime is formatted as 0L, the epoch, rather than skipping the row. Only
        // month, day, hour and minute are shown, so the year is not printed.
        printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.print_start), TimezoneDateManager.formatMillis(detail.shift_info.startTime ?: 0L, "MM-dd HH:mm"), deviceSn = deviceId, printerEntity = printer)
        // The end time row appears only for a shift that has ended. An open shift shows start and
        // duration only.
        if (detail.shift_info.is_end) {
            // As with the start time, a null endTime on an ended shift prints the epoch instead of
            // being skipped.
            printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.print_end), TimezoneDateManager.formatMillis(detail.shift_info.endTime ?: 0L, "MM-dd HH:mm"), deviceSn = deviceId, printerEntity = printer)
        }
        // shiftDuration is in milliseconds and is turned into whole minutes by integer division
        // before formatting. For example, 5,400,000 ms gives 5400 s and then 90 minutes. 119,999
        // ms truncates to 1 minute, and a null duration becomes 0.
        printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.shift_shift_duration), durationFormatter.formatDuration((detail.shift_info.shiftDuration ?: 0L) / 1000 / 60).orEmpty(), deviceSn = deviceId, printerEntity = printer)

        // This split line separates the fixed header block from the optional sections and is
        // printed even when sections is empty.
        printHelper.printSplitLine(deviceId, printWidth, printerBrand, printerMode, printerEntity = printer)

        // ---- 汇总 ----
        if (sections.contains("summary")) {
            // The summary heading and its money rows appear only when summary is non-null. The
            // refund-order tax and actual tax rows after this block are outside this let and are
            // reached whenever "summary" is requested.
            detail.shift_info.summary?.let { s ->
                printHelper.printText(ResourceStrings.getStringOrId(R.string.print_summary), fontHeight = 1, align = "left", deviceSn = deviceId, brand = printerBrand, paperType = printerMode)
                
                // 产品合计
                printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.new_fee_product_amount), MoneyFormatter.formatWithCustomSymbol((s.dishes_total_excl_tax ?: 0L), customCurrencySymbol = currencySymbol), deviceSn = deviceId, printerEntity = printer)
                // 折扣
                printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.new_fee_discount), MoneyFormatter.formatWithCustomSymbol(s.discountAmount.toLong(), customCurrencySymbol = currencySymbol, mathSymbol = "-"), deviceSn = deviceId, printerEntity = printer)

                // 代金券总额
                s.coupon_total_amount?.let { printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.voucher_total), MoneyFormatter.formatWithCustomSymbol(it.toLong(), customCurrencySymbol = currencySymbol), deviceSn = deviceId, printerEntity = printer) }

                // 服务费
                s.service_fee?.let { serviceFee ->
                    if ((serviceFee.amount ?: 0) > 0) printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.common_service_fee_no_tax), MoneyFormatter.formatWithCustomSymbol((serviceFee.amount ?: 0).toLong(), customCurrencySymbol = currencySymbol), deviceSn = deviceId, printerEntity = printer)
                }
                // gratuity
                s.gratuity?.let { gratuity -> if (gratuity > 0) printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.new_print_gratuity_amount), MoneyFormatter.formatWithCustomSymbol(gratuity.toLong(), customCurrencySymbol = currencySymbol), deviceSn = deviceId, printerEntity = printer) }
                // 附加费用
                s.additional_costs_amount?.let { additionalCosts -> if (additionalCosts > 0) printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.new_fee_additional_charge), MoneyFormatter.formatWithCustomSymbol(additionalCosts.toLong(), customCurrencySymbol = currencySymbol), deviceSn = deviceId, printerEntity = printer) }
                // 临时费用
                printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.common_temporary_charge), MoneyFormatter.formatWithCustomSymbol(s.temporary_charge_amount.toLong(), customCurrencySymbol = currencySymbol), deviceSn = deviceId, printerEntity = printer)
                // 包装费
                s.package_fee?.let { packingFee -> printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.common_packing_fee), MoneyFormatter.formatWithCustomSymbol(packingFee.toLong(), customCurrencySymbol = currencySymbol), deviceSn = deviceId, printerEntity = printer) }
                // 佣金费
                s.commission_fee_amount?.let { commissionFee -> if (commissionFee > 0) printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.print_commission_fee), MoneyFormatter.formatWithCustomSymbol(commissionFee.toLong(), customCurrencySymbol = currencySymbol), deviceSn = deviceId, printerEntity = printer) }
                // 抹零
                s.round_down_total_amount.let { roundDown ->
                    printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.common_round_down), MoneyFormatter.formatWithCustomSymbol((abs(roundDown)).toLong(), customCurrencySymbol = currencySymbol, mathSymbol = if (roundDown > 0) "-" else "+"), deviceSn = deviceId, printerEntity = printer) }

                // 小计
                printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.print_report_sub_total), MoneyFormatter.formatWithCustomSymbol((s.sub_total ?: 0).toLong(), customCurrencySymbol = currencySymbol), deviceSn = deviceId, printerEntity = printer)
                // 退款金额（不含税）
                printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.new_fee_refund_amount_exc_tax), MoneyFormatter.formatWithCustomSymbol((s.refund_amount_excl_tax ?: 0L), customCurrencySymbol = currencySymbol, mathSymbol = "-"), deviceSn = deviceId, printerEntity = printer)
                // 实际销售
                printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.print_actual_sales), MoneyFormatter.formatWithCustomSymbol(s.netSales.toLong(), customCurrencySymbol = currencySymbol), deviceSn = deviceId, printerEntity = printer)

                // This spacer separates the sales rows from the tax summary and is printed whether
                // or not taxes is null.
                printHelper.printText(" ", deviceSn = deviceId, brand = printerBrand, paperType = printerMode)

                // 税费汇总
                s.taxes?.let { taxes ->
                    printHelper.printText(ResourceStrings.getStringOrId(R.string.new_fee_tax_summary), fontHeight = 1, align = "left", deviceSn = deviceId, brand = printerBrand, paperType = printerMode)
                    // The taxes are walked twice, so all taxable-amount rows print first and all
                    // tax-amount rows after them. Within each pass, entries whose value is null or
                    // not positive are skipped independently.
                    taxes.forEach { tax ->
                        if ((tax.taxable_amount ?: 0) > 0)
                            // The label is the localized taxable text followed by the tax name in
                            // parentheses. A null name is interpolated as the text "null".
                            printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.new_fee_taxable) + "(${tax.name})", MoneyFormatter.formatWithCustomSymbol((tax.taxable_amount ?: 0).toLong(), customCurrencySymbol = currencySymbol), deviceSn = deviceId, printerEntity = printer)
                    }
                    // This is the second pass over the same list. Each tax with a positive amount
                    // prints under nameWithRate, or under an empty label when nameWithRate is
                    // null.
                    taxes.forEach { tax ->
                        if ((tax.amount ?: 0) > 0)
                            // The heading "tax summary" is printed when taxes is non-null even if
                            // every entry is skipped in both passes. An empty list therefore
                            // yields a heading with no rows.
                            printHelper.printTwoColumnRow(tax.nameWithRate.orEmpty(), MoneyFormatter.formatWithCustomSymbol((tax.amount ?: 0).toLong(), customCurrencySymbol = currencySymbol), deviceSn = deviceId, printerEntity = printer) }
                }
            }

            // 退款订单税额
            detail.shift_info.summary?.refund_order_tax?.let { refundOrderTax -> if (refundOrderTax > 0) printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.new_fee_tax_from_refund_order), MoneyFormatter.formatWithCustomSymbol(refundOrderTax.toLong(), customCurrencySymbol = currencySymbol, mathSymbol = "-"), deviceSn = deviceId, printerEntity = printer) }
            // 实际税额，负值带'-'
            detail.shift_info.summary?.payable_tax.let { payableTax ->
                printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.new_fee_actual_tax), MoneyFormatter.formatWithCustomSymbol((abs(payableTax ?: 0)).toLong(), customCurrencySymbol = currencySymbol, mathSymbol = if ((payableTax ?: 0) < 0) "-" else ""), deviceSn = deviceId, printerEntity = printer) }
        }

        // ---- 折扣原因（板块 summary / discount） ----
        if (sections.contains("summary") || sections.contains("discount")) {
            // This block runs for either the "summary" or the "discount" key. It prints nothing
            // when the discount list is null or empty, so no heading is left without rows.
            detail.shift_info.summary?.order_discount_list?.let { list ->
                if (list.isNotEmpty()) {
                    // The discount block has a heading, then a three-column header of name,
                    // quantity and price, then a split line. The data rows follow underneath.
                    printHelper.printText(ResourceStrings.getStringOrId(R.string.shift_op_discount_reason), fontHeight = 1, align = "left", deviceSn = deviceId, brand = printerBrand, paperType = printerMode)
                    printHelper.printThreeColumnRow(ResourceStrings.getStringOrId(R.string.print_name), ResourceStrings.getStringOrId(R.string.print_quantity), ResourceStrings.getStringOrId(R.string.print_price), deviceSn = deviceId, printerEntity = printer)
                    printHelper.printSplitLine(deviceId, printWidth, printerBrand, printerMode, printerEntity = printer)
                    // Each discount record prints its name, or "-" when the name is null, then the
                    // raw quantity and the amount. A null amount is shown as zero.
                    list.forEach { record ->
                        printHelper.printThreeColumnRow(record.name ?: "-", record.quantity.toString(), MoneyFormatter.formatWithCustomSymbol((record.amount ?: 0).toLong(), customCurrencySymbol = currencySymbol), deviceSn = deviceId, printerEntity = printer)
                    }
                    // This spacer is inside the isNotEmpty check, so an empty or null discount
                    // list adds no blank line.
                    printHelper.printText(" ", deviceSn = deviceId, brand = printerBrand, paperType = printerMode)
                }
            }
        }

        // ---- 小费 ----
        if (sections.contains("tips")) {
            // The tips block requires both the "tips" key and a non-null tips object. Its totals
            // rows print even when there are no per-order tip items.
            detail.shift_info.tips?.let { tips ->
                printHelper.printText(ResourceStrings.getStringOrId(R.string.tips_xiaofei), fontHeight = 1, align = "left", deviceSn = deviceId, brand = printerBrand, paperType = printerMode)
                
                // The cash, third-party and other tip rows, and the total row, always print, with
                // null values shown as zero. Gratuity is the only row here that is hidden when it
                // is null or not positive.
                printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.tips_cash_tips), MoneyFormatter.formatWithCustomSymbol((tips.cash_tips ?: 0).toLong(), customCurrencySymbol = currencySymbol), deviceSn = deviceId, printerEntity = printer)
                printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.tips_third_party_payment_tips), MoneyFormatter.formatWithCustomSymbol((tips.third_party_payment_tips ?: 0).toLong(), customCurrencySymbol = currencySymbol), deviceSn = deviceId, printerEntity = printer)
                printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.tips_other_tips), MoneyFormatter.formatWithCustomSymbol((tips.non_cash_tips ?: 0).toLong(), customCurrencySymbol = currencySymbol), deviceSn = deviceId, printerEntity = printer)
                // This gratuity row is separate from the one in the summary block. It reads
                // tips.gratuity, so a report with both sections can show gratuity twice from
                // different fields.
                tips.gratuity?.let { gratuity -> if (gratuity > 0) printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.new_print_gratuity_amount), MoneyFormatter.formatWithCustomSymbol(gratuity.toLong(), customCurrencySymbol = currencySymbol), deviceSn = deviceId, printerEntity = printer) }
                printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.tips_total_tips), MoneyFormatter.formatWithCustomSymbol((tips.tips_total ?: 0).toLong(), customCurrencySymbol = currencySymbol), deviceSn = deviceId, printerEntity = printer)
                // The count row and the four-column header print only when tips_items is non-null
                // and non-empty. isTable = true marks this call as the header row for
                // printFourColumnRow.
                tips.tips_items?.let { tipItems ->
                    if (tipItems.isNotEmpty()) {
                        // The count row shows the number of tip items. For example, three items
                        // prints "3".
                        printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.number_tips), tipItems.size.toString(), deviceSn = deviceId, printerEntity = printer)
                        // 表头
                         printHelper.printFourColumnRow(mealNumber = ResourceStrings.getStringOrId(R.string.no), amount = ResourceStrings.getStringOrId(R.string.subtotal), tips = ResourceStrings.getStringOrId(R.string.tips), total = ResourceStrings.getStringOrId(R.string.total),
                             deviceSn = deviceId, printerEntity = printer, isTable = true)
                    }
                }

                // tips_items is non-null here whenever the forEach below has anything to iterate.
                val hasTipItems = tips.tips_items != null

                // 现金支付的小费以 * 标记
                tips.tips_items?.forEach { item ->
                    val cashMark = if (hasTipItems) (if (item.payment_method.equals("cash")) "*" else " ") else ""
                    // Each row shows the meal number prefixed with "#", the checkout amount, and
                    // the tip followed by its ratio in parentheses and a one-character cash mark.
                    // Cash tips get "*" and all other tips a space, which keeps the column width
                    // the same. The total is checkout plus tip when both are present; with a null
                    // tip it is checkout alone, for example checkout 2000 and tip null gives 2000.
                    // With a null checkout the total is null. The 10000 and 1000 are passed to
                    // formatAmount as given.
                    printHelper.printFourColumnRow(mealNumber = " #${item.meal_number}", amount = printHelper.formatAmount(item.checkout_amount?.toDouble(), 10000), tips = printHelper.formatAmount(item.tips_amount?.toDouble(), 1000) + "(${item.tips_ratio}%)" + cashMark, total = printHelper.formatAmount((item.tips_amount?.let { tip -> item.checkout_amount?.plus(tip) } ?: item.checkout_amount)?.toDouble(), 10000), deviceSn = deviceId, printerEntity = printer, isTable = false)
                }

                // This spacer closes the tips block and prints even when there are no tip items.
                printHelper.printText(" ", deviceSn = deviceId, brand = printerBrand, paperType = printerMode)
            }
        }

        // ---- 交易统计 ----
        if (sections.contains("transactions")) {
            // The transaction block lists counts as plain numbers and the average income as money.
            // Top-up is the only row here that is hidden when it is null or not positive.
            detail.shift_info.transaction?.let { tx ->
                printHelper.printText(ResourceStrings.getStringOrId(R.string.print_transactions), fontHeight = 1, align = "left", deviceSn = deviceId, brand = printerBrand, paperType = printerMode)
                // 结账次数
                printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.print_checked_out), tx.checkout_Times.toString(), deviceSn = deviceId, printerEntity = printer)
                // 平均客单
                printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.print_average_income_value), MoneyFormatter.formatWithCustomSymbol(tx.averageIncome.toLong(), customCurrencySymbol = currencySymbol), deviceSn = deviceId, printerEntity = printer)
                // 已售品类
                printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.shift_op_sold_categories), tx.soldCategoryNumber.toString(), deviceSn = deviceId, printerEntity = printer)
                // 已售商品数量
                printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.print_sold_products), tx.soldDishesNumber.toString(), deviceSn = deviceId, printerEntity = printer)
                // 退款次数
                printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.print_refund), tx.refundTimes.toString(), deviceSn = deviceId, printerEntity = printer)
                // 退货商品数量
                printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.print_refund_products), tx.refundDishesNumber.toString(), deviceSn = deviceId, printerEntity = printer)
                // 充值
                tx.topUpAmount?.let { topUpAmount -> if (topUpAmount > 0) printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.reload_reload), MoneyFormatter.formatWithCustomSymbol(topUpAmount.toLong(), customCurrencySymbol = currencySymbol), deviceSn = deviceId, printerEntity = printer) }

                // This spacer closes the transactions block, inside the non-null transaction
                // check.
                printHelper.printText(" ", deviceSn = deviceId, brand = printerBrand, paperType = printerMode)
            }
        }

        // ---- 现金抽屉 ----
        if (sections.contains("cash_drawer")) {
            // The cash drawer block prints start cash, order income, pay-in, refund (with a "-"
            // sign), pay-out and expected cash unconditionally. Cash top-up prints only when it is
            // positive.
            detail.shift_info.cashDrawerSummary?.let { cd ->
                printHelper.printText(ResourceStrings.getStringOrId(R.string.print_cash_drawer_report), fontHeight = 1, align = "left", deviceSn = deviceId, brand = printerBrand, paperType = printerMode)
                // 初始现金
                printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.print_start_cash), MoneyFormatter.formatWithCustomSymbol(cd.startCash.toLong(), customCurrencySymbol = currencySymbol), deviceSn = deviceId, printerEntity = printer)
                // 订单收入
                printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.print_order_income), MoneyFormatter.formatWithCustomSymbol(cd.orderIncome.toLong(), customCurrencySymbol = currencySymbol), deviceSn = deviceId, printerEntity = printer)
                // 注入
                printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.print_pay_in), MoneyFormatter.formatWithCustomSymbol(cd.payIn.toLong(), customCurrencySymbol = currencySymbol), deviceSn = deviceId, printerEntity = printer)
                // 退款金额
                printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.print_refund), MoneyFormatter.formatWithCustomSymbol(cd.refundAmount.toLong(), customCurrencySymbol = currencySymbol, mathSymbol = "-"), deviceSn = deviceId, printerEntity = printer)
                // 支出
                printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.print_pay_out), MoneyFormatter.formatWithCustomSymbol(cd.payOut.toLong(), customCurrencySymbol = currencySymbol), deviceSn = deviceId, printerEntity = printer)
                // 现金充值
                cd.topUpCash?.let { topUpCash -> if (topUpCash > 0) printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.reload_reload_cash), MoneyFormatter.formatWithCustomSymbol(topUpCash.toLong(), customCurrencySymbol = currencySymbol), deviceSn = deviceId, printerEntity = printer) }
                // 期望现金
                printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.print_expected_cash), MoneyFormatter.formatWithCustomSymbol(cd.expectedCash.toLong(), customCurrencySymbol = currencySymbol), deviceSn = deviceId, printerEntity = printer)
                // The actual counted cash and the over or short rows print only for an ended
                // shift. An open shift shows expected cash as the last figure.
                if (detail.shift_info.is_end) {
                    printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.print_actual_end_cash), MoneyFormatter.formatWithCustomSymbol(cd.actualEndCash.toLong(), customCurrencySymbol = currencySymbol), deviceSn = deviceId, printerEntity = printer)
                    // The over and short rows are each printed only when non-zero. A drawer that
                    // balances exactly shows neither row, while the actual-end-cash row still
                    // prints.
                    if (cd.overCash != 0L) printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.print_over), MoneyFormatter.formatWithCustomSymbol(cd.overCash.toLong(), customCurrencySymbol = currencySymbol), deviceSn = deviceId, printerEntity = printer)
                    if (cd.shortCash != 0L) printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.print_short), MoneyFormatter.formatWithCustomSymbol(cd.shortCash.toLong(), customCurrencySymbol = currencySymbol), deviceSn = deviceId, printerEntity = printer)
                }
                // This spacer ends the cash drawer block.
                printHelper.printText(" ", deviceSn = deviceId, brand = printerBrand, paperType = printerMode)
            }
        }

        // ---- 支付报表（板块 payment） ----
        if (sections.contains("payment")) {
            // The payment block is a three-column table of channel label, amount and percent. It
            // needs the "payment" key and a non-null payAmountInfo.
            detail.shift_info.payAmountInfo?.let { payAmountInfo ->
                printHelper.printText(ResourceStrings.getStringOrId(R.string.print_payment_report), fontHeight = 1, align = "left", deviceSn = deviceId, brand = printerBrand, paperType = printerMode)
                // 表头
                printHelper.printThreeColumnRow(ResourceStrings.getStringOrId(R.string.print_payment_method), ResourceStrings.getStringOrId(R.string.print_price), ResourceStrings.getStringOrId(R.string.print_percent), deviceSn = deviceId, printerEntity = printer)
                // Split lines frame the rows, one under the header and one above the total.
                printHelper.printSplitLine(deviceId, printWidth, printerBrand, printerMode, printerEntity = printer)

                // pay.percent is a fraction that is multiplied by 100 and formatted with two
                // decimals. For example, 0.1234 becomes "12.34%", and when the app language is
                // "tr" it becomes "%12.34". String.format uses the default locale, so the decimal
                // separator follows that locale.
                payAmountInfo.forEach { pay ->
                    val percent = if (LanguageUtils.getAppLanguage() == "tr") "%${String.format("%.2f", pay.percent * 100)}" else String.format("%.2f", pay.percent * 100) + "%"
                    // The first column is a label built by PaymentChannels from the channel,
                    // sub-channel and payment form. A null payChannel is passed in as an empty
                    // string.
                    printHelper.printThreeColumnRow(PaymentChannels.getPayChannelLabel(pay.payChannel.orEmpty(), pay.pay_sub_channel, pay.payment_form), MoneyFormatter.formatWithCustomSymbol(pay.amount.toLong(), customCurrencySymbol = currencySymbol), percent, deviceSn = deviceId, printerEntity = printer)
                }

                // 合计
                printHelper.printSplitLine(deviceId, printWidth, printerBrand, printerMode, printerEntity = printer)
                // The total row takes pay_amount from detail.total_summary rather than adding up
                // the rows above, and it leaves the percent column empty. A null total_summary
                // prints zero.
                printHelper.printThreeColumnRow(ResourceStrings.getStringOrId(R.string.common_total),
                    MoneyFormatter.formatWithCustomSymbol((detail.total_summary?.pay_amount ?: 0).toLong(), customCurrencySymbol = currencySymbol), "", deviceSn = deviceId, printerEntity = printer)

                // This spacer ends the payment block.
                printHelper.printText(" ", deviceSn = deviceId, brand = printerBrand, paperType = printerMode)
            }
        }

        // ---- 信用卡小费审计 ----
        if (sections.contains("credit_card_report") || sections.contains("credit_tip_audit")) {
            // The tip audit runs for either the "credit_card_report" key or the "credit_tip_audit"
            // key. It reads detail.pax_checkout_infos and prints nothing when that list is null or
            // empty.
            detail.pax_checkout_infos?.let { infos ->
                if (infos.isNotEmpty()) {
                    // The audit block has a heading and a table-or-meal-number / subtotal / tips
                    // header with a split line beneath it.
                    printHelper.printText(ResourceStrings.getStringOrId(R.string.shift_op_credit_tip_audit), fontHeight = 1, align = "left", deviceSn = deviceId, brand = printerBrand, paperType = printerMode)
                    printHelper.printThreeColumnRow(ResourceStrings.getStringOrId(R.string.shift_op_table_meal_number), ResourceStrings.getStringOrId(R.string.subtotal), ResourceStrings.getStringOrId(R.string.tips_xiaofei), deviceSn = deviceId, printerEntity = printer)
                    printHelper.printSplitLine(deviceId, printWidth, printerBrand, printerMode, printerEntity = printer)
                    // Each checkout prints one row: a table and meal label, the total, and the
                    // tips amount.
                    infos.forEach { pax ->
                        val tableNo = buildString {
                            // The label prefers the table number. For example, table "A3" with
                            // meal "12" gives "A3(#12)", a blank table with meal "12" gives "#12",
                            // and blank values for both give an empty label.
                            if ((pax.table_num).isNullOrBlank()) {
                                if (!(pax.meal_number).isNullOrBlank()) append("#${pax.meal_number}")
                            } else {
                                append(pax.table_num)
                                if (!(pax.meal_number).isNullOrBlank()) append("(#${pax.meal_number})")
                            }
                        }
                        // The tip gets a "+" prefix only when it is positive, so a zero tip prints
                        // without a sign.
                        printHelper.printThreeColumnRow(tableNo,
                            MoneyFormatter.formatWithCustomSymbol(pax.total.toLong(), customCurrencySymbol = currencySymbol),
                            MoneyFormatter.formatWithCustomSymbol((pax.tips_amount).toLong(), customCurrencySymbol = currencySymbol, mathSymbol = if ((pax.tips_amount) > 0) "+" else ""),
                            deviceSn = deviceId,
                            printerEntity = printer
                        )
                    }
                    // This split line separates the per-checkout rows from the right-aligned
                    // totals.
                    printHelper.printSplitLine(deviceId, printWidth, printerBrand, printerMode, printerEntity = printer)
                    // The right-aligned subtotal, tips and total lines come from
                    // shift_info.pax_checkout_summary, a different object from the list iterated
                    // above. They are skipped when that summary is null, while the rows above
                    // still print.
                    detail.shift_info.pax_checkout_summary?.let { summary ->
                        printHelper.printText(ResourceStrings.getStringOrId(R.string.subtotal) + ": " +MoneyFormatter.formatWithCustomSymbol(summary.sub_total.toLong(), customCurrencySymbol = currencySymbol), align = "right", deviceSn = deviceId, brand = printerBrand, paperType = printerMode)
                        printHelper.printText(ResourceStrings.getStringOrId(R.string.tips_xiaofei) + ": " +MoneyFormatter.formatWithCustomSymbol(summary.tips_total.toLong(), customCurrencySymbol = currencySymbol), align = "right", deviceSn = deviceId, brand = printerBrand, paperType = printerMode)
                        printHelper.printText(ResourceStrings.getStringOrId(R.string.common_total) + ": " +MoneyFormatter.formatWithCustomSymbol(summary.total.toLong(), customCurrencySymbol = currencySymbol), align = "right", deviceSn = deviceId, brand = printerBrand, paperType = printerMode)
                    }
                    // This spacer is inside the non-empty check, so no blank line is added when
                    // there are no checkouts.
                    printHelper.printText(" ", deviceSn = deviceId, brand = printerBrand, paperType = printerMode)
                }
            }
        }

        // ---- 信用卡明细 ----
        if (sections.contains("credit_card_report") || sections.contains("credit_card_breakdown")) {
            // The card breakdown runs for either "credit_card_report" or "credit_card_breakdown".
            // It lists each card name against its amount and prints nothing for a null or empty
            // list.
            detail.shift_info.pax_checkout_card_infos?.let { cardInfos ->
                if (cardInfos.isNotEmpty()) {
                    printHelper.printText(ResourceStrings.getStringOrId(R.string.shift_op_credit_card_breakdown), fontHeight = 1, align = "left", deviceSn = deviceId, brand = printerBrand, paperType = printerMode)
                    // A null card name prints as an empty label. There is no header row or total
                    // line in this block.
                    cardInfos.forEach { card ->
                        printHelper.printTwoColumnRow(card.name.orEmpty(), MoneyFormatter.formatWithCustomSymbol(card.amount.toLong(), customCurrencySymbol = currencySymbol), deviceSn = deviceId, printerEntity = printer)
                    }
                    // This spacer closes the card breakdown block.
                    printHelper.printText(" ", deviceSn = deviceId, brand = printerBrand, paperType = printerMode)
                }
            }
        }

        // ---- 退款报表（板块 refund） ----
        if (sections.contains("refund")) {
            // The refund block mirrors the payment table, showing method, amount and percent, for
            // the "refund" key.
            detail.shift_info.refundInfo?.let { refundInfo ->
                printHelper.printText(ResourceStrings.getStringOrId(R.string.print_refund_report), fontHeight = 1, align = "left", deviceSn = deviceId, brand = printerBrand, paperType = printerMode)

                // 表头
                printHelper.printThreeColumnRow(ResourceStrings.getStringOrId(R.string.print_method), ResourceStrings.getStringOrId(R.string.print_price), ResourceStrings.getStringOrId(R.string.print_percent), deviceSn = deviceId, printerEntity = printer)
                // A split line is printed under the header and again above the total row.
                printHelper.printSplitLine(deviceId, printWidth, printerBrand, printerMode, printerEntity = printer)

                // The percent is formatted the same way as in the payment block, including the
                // "tr" language case that puts "%" in front.
                refundInfo.forEach { refund ->
                    val percent = if (LanguageUtils.getAppLanguage() == "tr") "%${String.format("%.2f", (refund.percent * 100))}" else String.format("%.2f", (refund.percent * 100)) + "%"
                    // The method "cash" is replaced by the localized cash label. Any other channel
                    // is printed as its raw value, and null prints as an empty string.
                    printHelper.printThreeColumnRow(
                        if (refund.channel == "cash") ResourceStrings.getStringOrId(R.string.print_cash) else refund.channel.orEmpty(),
                        MoneyFormatter.formatWithCustomSymbol(refund.amount.toLong(), customCurrencySymbol = currencySymbol),
                        percent,
                        deviceSn = deviceId,
                        printerEntity = printer
                    )
                }
                // This split line sits above the total row.
                printHelper.printSplitLine(deviceId, printWidth, printerBrand, printerMode, printerEntity = printer)
                // The total is read from total_summary.refund_amount, not summed from the rows,
                // and a null total_summary prints zero.
                printHelper.printThreeColumnRow(ResourceStrings.getStringOrId(R.string.common_total),
                    MoneyFormatter.formatWithCustomSymbol((detail.total_summary?.refund_amount ?: 0).toLong(), customCurrencySymbol = currencySymbol), "", deviceSn = deviceId, printerEntity = printer)

                // This spacer ends the refund block.
                printHelper.printText(" ", deviceSn = deviceId, brand = printerBrand, paperType = printerMode)
            }
        }

        // ---- 已售品类（板块 sold_product / sold_category） ----
        if (sections.contains("sold_product") || sections.contains("sold_category")) {
            // The category table prints for "sold_product" as well as "sold_category". Requesting
            // "sold_product" therefore prints both this table and the product table below.
            detail.sold_category?.let { categories ->
                printHelper.printText(ResourceStrings.getStringOrId(R.string.shift_op_sold_categories), fontHeight = 1, align = "left", deviceSn = deviceId, brand = printerBrand, paperType = printerMode)

                // The header row has product, quantity and price columns.
                printHelper.printThreeColumnRow(ResourceStrings.getStringOrId(R.string.print_products), ResourceStrings.getStringOrId(R.string.print_quantity), ResourceStrings.getStringOrId(R.string.print_price), deviceSn = deviceId, printerEntity = printer)
                printHelper.printSplitLine(deviceId, printWidth, printerBrand, printerMode, printerEntity = printer)

                // Each category row shows its name, its quantity as raw text, and its sales
                // amount. A null sales_amount prints as zero.
                categories.forEach { category ->
                    printHelper.printThreeColumnRow(category.name.orEmpty(), category.sales_quantity.toString(), MoneyFormatter.formatWithCustomSymbol((category.sales_amount ?: 0L), customCurrencySymbol = currencySymbol), deviceSn = deviceId, printerEntity = printer)
                }

                // 合计
                printHelper.printSplitLine(deviceId, printWidth, printerBrand, printerMode, printerEntity = printer)
                // The category total uses the sold-dish quantity and amount from total_summary.
                // These are the same figures printed under the sold products table.
                printHelper.printThreeColumnRow(ResourceStrings.getStringOrId(R.string.common_total),
                    (detail.total_summary?.sold_dishes_quantity ?: 0).toString(),
                    MoneyFormatter.formatWithCustomSymbol((detail.total_summary?.sold_dishes_amount ?: 0).toLong(), customCurrencySymbol = currencySymbol), deviceSn = deviceId, printerEntity = printer)

                // This spacer ends the sold categories block.
                printHelper.printText(" ", deviceSn = deviceId, brand = printerBrand, paperType = printerMode)
            }
        }

        // ---- 已售产品（板块 sold_product） ----
        if (sections.contains("sold_product")) {
            // Sold products print only for the "sold_product" key and a non-null sold_dishes list.
            // An empty list still prints the header and the total.
            detail.sold_dishes?.let { dishes ->
                printHelper.printText(ResourceStrings.getStringOrId(R.string.print_sold_products), fontHeight = 1, align = "left", deviceSn = deviceId, brand = printerBrand, paperType = printerMode)

                // The header and split line match the category table's layout.
                printHelper.printThreeColumnRow(ResourceStrings.getStringOrId(R.string.print_products), ResourceStrings.getStringOrId(R.string.print_quantity), ResourceStrings.getStringOrId(R.string.print_price), deviceSn = deviceId, printerEntity = printer)
                printHelper.printSplitLine(deviceId, printWidth, printerBrand, printerMode, printerEntity = printer)

                // Each dish row shows its name, quantity and amount. Null name and null amount
                // fall back to an empty string and zero.
                dishes.forEach { dish ->
                    printHelper.printThreeColumnRow(dish.name.orEmpty(), dish.sales_quantity.toString(), MoneyFormatter.formatWithCustomSymbol((dish.sales_amount ?: 0L), customCurrencySymbol = currencySymbol), deviceSn = deviceId, printerEntity = printer)
                }

                // 合计
                printHelper.printSplitLine(deviceId, printWidth, printerBrand, printerMode, printerEntity = printer)
                // Same total fields as the category block above.
                printHelper.printThreeColumnRow(ResourceStrings.getStringOrId(R.string.common_total),
                    (detail.total_summary?.sold_dishes_quantity ?: 0).toString(),
                    MoneyFormatter.formatWithCustomSymbol((detail.total_summary?.sold_dishes_amount ?: 0).toLong(), customCurrencySymbol = currencySymbol), deviceSn = deviceId, printerEntity = printer)

                // This spacer ends the sold products block.
                printHelper.printText(" ", deviceSn = deviceId, brand = printerBrand, paperType = printerMode)
            }
        }

        // ---- 已退款产品（板块 refunded_product） ----
        if (sections.contains("refunded_product")) {
            // Refunded products use the same three-column layout, fed from detail.refunded_dishes.
            detail.refunded_dishes?.let { dishes ->
                printHelper.printText(ResourceStrings.getStringOrId(R.string.print_refund_products), fontHeight = 1, align = "left", deviceSn = deviceId, brand = printerBrand, paperType = printerMode)
                // 表头
                printHelper.printThreeColumnRow(ResourceStrings.getStringOrId(R.string.print_products), ResourceStrings.getStringOrId(R.string.print_quantity), ResourceStrings.getStringOrId(R.string.print_price), deviceSn = deviceId, printerEntity = printer)

                // This split line sits under the header.
                printHelper.printSplitLine(deviceId, printWidth, printerBrand, printerMode, printerEntity = printer)

                // Refunded dishes are read through the same name, sales_quantity and sales_amount
                // fields as sold dishes.
                dishes.forEach { dish ->
                    printHelper.printThreeColumnRow(dish.name.orEmpty(), dish.sales_quantity.toString(), MoneyFormatter.formatWithCustomSymbol((dish.sales_amount ?: 0L), customCurrencySymbol = currencySymbol), deviceSn = deviceId, printerEntity = printer)
                }

                // 合计
                printHelper.printSplitLine(deviceId, printWidth, printerBrand, printerMode, printerEntity = printer)
                // The total uses the refunded_dishes quantity and amount from total_summary, with
                // zero for a null summary.
                printHelper.printThreeColumnRow(ResourceStrings.getStringOrId(R.string.common_total),
                    (detail.total_summary?.refunded_dishes_quantity ?: 0).toString(),
                    MoneyFormatter.formatWithCustomSymbol((detail.total_summary?.refunded_dishes_amount ?: 0).toLong(), customCurrencySymbol = currencySymbol), deviceSn = deviceId, printerEntity = printer)

                // This spacer ends the refunded products block.
                printHelper.printText(" ", deviceSn = deviceId, brand = printerBrand, paperType = printerMode)
            }
        }

        // ---- 打印时间（放在最后） ----
        printHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.print_print_time), TimezoneDateManager.formatMillis(System.currentTimeMillis(), "MM-dd HH:mm"), deviceSn = deviceId, printerEntity = printer)

        // The paper feed is the last step inside the lock. The device lock is released only after
        // the report has been fully sent, including this feed.
        printHelper.feedPaper(deviceSn = deviceId, brand = printerBrand, paperType = printerMode)
    }
}
