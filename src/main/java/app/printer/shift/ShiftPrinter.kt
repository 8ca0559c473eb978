/*
 * Builds a shift report as an ordered list of CommonPrintModel lines and sends it to one printer.
 * printShiftDetail switches to the IO dispatcher and takes the per-device lock that PrinterService
 * returns for deviceSn. It then appends a fixed header, the optional sections whose keys appear in
 * typeList, a print-time row, blank lines and a Cut command. Sections print in the fixed order of
 * the code, whatever the order of typeList, and a selected section is skipped when its data is
 * null. printModels passes the finished list to the shared TemplatePrinter instance.
 */
package app.printer.shift

import app.format.LanguageUtils
import app.format.MoneyFormatter
import app.format.ResourceStrings
import app.format.TimezoneDateManager
import com.fensaren.data.printer.common_template.CommonPrintModel
import app.print.PrintLineFactory
import app.print2.DurationFormatter
import app.print3.PrintLineBuilder
import app.print3.PrinterHelper
import app.print3.TemplatePrinter
import app.pricing.PaymentChannels
import app.printer2.PrinterService
import com.fensaren.data.change_schedule.model.PrintShiftDetailModel
import com.fensaren.data.printer.common_template.CommonPrintType
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_data.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.abs

/**
 * Stateless apart from printService, so concurrent calls share only the printer instance and the
 * per-device locks from PrinterService.
 */
object ShiftPrinter {

    /**
     * Resolved once, when the object is first used, and reused by every printModels call.
     */
    private val printService = TemplatePrinter.getInstance()

    /**
     * typeList holds section keys compared by exact string: summary, discount, tips, transactions,
     * cash_drawer, payment, credit_card_report, credit_tip_audit, credit_card_breakdown, refund,
     * sold_product, sold_category and refunded_product; unknown keys are ignored.
     * customCurrencySymbol null is passed on as an empty string to every money formatter. The
     * result is the value of the last let, so it is null when printerEntity is null.
     */
    suspend fun printShiftDetail(detail: PrintShiftDetailModel, typeList: List<String>, deviceSn: String, printerEntity: PrinterEntity?, customCurrencySymbol: String?) = withContext(Dispatchers.IO) {
        // withLock blocks the thread, not the coroutine, so running on Dispatchers.IO keeps a wait
        // for a busy device off the caller's thread. Holding the lock for the whole build and
        // print stops two jobs for the same deviceSn from interleaving their lines.
        val deviceLock: ReentrantLock = PrinterService.getDeviceLock(deviceSn)
        deviceLock.withLock {
            // Printed top to bottom in the order items are added, so moving a block here moves it
            // on the paper.
            val printModelList = mutableListOf<CommonPrintModel>()
            //标题
            PrintLineBuilder.addTextLine(printModelList, ResourceStrings.getStringOrId(R.string.print_shift_report), align = "center", size = 1)
            // Called without a count, so it adds the builder's default number of blank lines after
            // the centered, size 1 title.
            PrintLineBuilder.addBlankLines(printModelList)

            //员工名称
            PrintLineBuilder.addTwoColumnRow(printModelList, ResourceStrings.getStringOrId(R.string.print_staff), rightContentText = detail.shift_info.creator?:"")
            //开始时间
            PrintLineBuilder.addTwoColumnRow(printModelList, ResourceStrings.getStringOrId(R.string.print_start), rightContentText = TimezoneDateManager.formatMillis(detail.shift_info.startTime?:0L, "MM-dd HH:mm"))
            // End time is printed only for a closed shift. The duration row below prints either
            // way: shiftDuration in milliseconds is divided by 1000 and then by 60 with Long
            // integer division, so 5,399,999 ms gives 89 minutes, and null gives 0. A null start
            // or end time formats epoch millisecond 0 in the manager's time zone.
            if (detail.shift_info.is_end) {
                //结束时间
                PrintLineBuilder.addTwoColumnRow(printModelList, ResourceStrings.getStringOrId(R.string.print_end), rightContentText = TimezoneDateManager.formatMillis(detail.shift_info.endTime?:0L, "MM-dd HH:mm"))
            }
            //交班时长

            PrintLineBuilder.addTwoColumnRow(printModelList,
                ResourceStrings.getStringOrId(R.string.shift_shift_duration),
                rightContentText = DurationFormatter.formatDuration((detail.shift_info.shiftDuration?:0L)/1000/60).orEmpty())
            // Closes the header block; every optional section after this ends with blank lines
            // instead of a separator.
            PrintLineBuilder.addSeparatorLine(printModelList)

            // Needs both the summary key and a non-null summary object. Rows are a fixed sequence:
            // product total, special discounts, order discount, taxes, fees, temporary charge,
            // coupons, commission, rounding, refund, tax and net sales. The rows in that sequence
            // that always appear (product total, order discount, temporary charge, rounding,
            // refund and net sales) print even when their value is zero.
            if (typeList.contains("summary")) {
                //汇总
                detail.shift_info.summary?.let { summary ->
                    PrintLineBuilder.addTextLine(printModelList, ResourceStrings.getStringOrId(R.string.print_summary), align = "left", size = 1)

                    //总产品金额
                    PrintLineBuilder.addTwoColumnRow(printModelList,
                        ResourceStrings.getStringOrId(R.string.print_total_product_amount),
                        rightContentText = MoneyFormatter.formatWithCustomSymbol(summary.dishesTotalAmount, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    //特殊折扣
                    summary.special_discounts?.forEach { specialDiscountsDisplay ->
                        PrintLineBuilder.addTwoColumnRow(printModelList,
                            ResourceStrings.getStringWithParams(
                                R.string.print_special_name_discount,
                                specialDiscountsDisplay.name.orEmpty()
                            ),
                            rightContentText = MoneyFormatter.formatWithCustomSymbol(specialDiscountsDisplay.amount ?: 0L, customCurrencySymbol = customCurrencySymbol.orEmpty(), mathSymbol = "-"))
                    }
                    //订单折扣金额
                    PrintLineBuilder.addTwoColumnRow(printModelList,
                        ResourceStrings.getStringOrId(R.string.print_order_discount_amount),
                        rightContentText = MoneyFormatter.formatWithCustomSymbol(summary.discountAmount, customCurrencySymbol = customCurrencySymbol.orEmpty(), mathSymbol = "-"))
                    // 产品总税率（非0才打印）
                    summary.dishes_taxes?.forEach {
                        // A tax line appears only for a positive amount, so zero and negative tax
                        // entries leave no row; the entry's own name is the label.
                        if (it.amount > 0L) {
                            PrintLineBuilder.addTwoColumnRow(
                                printModelList,
                                it.name.orEmpty(),
                                rightContentText = MoneyFormatter.formatWithCustomSymbol(it.amount, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                        }
                    }
                    // 服务费非0才打印
                    summary.service_fee?.amount?.takeIf { it > 0L }?.let {
                        // Service fee prints only when present and above zero.
                        PrintLineBuilder.addTwoColumnRow(printModelList,
                            ResourceStrings.getStringOrId(R.string.common_service_fee_no_tax),
                            rightContentText = MoneyFormatter.formatWithCustomSymbol(it, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    }

                    //产品打包费
                    summary.package_fee?.toLong() ?.let {
                        // Unlike the service fee and the additional charge, the packing fee has no
                        // zero check, so any non-null value, zero included, gets a row.
                        PrintLineBuilder.addTwoColumnRow(printModelList,
                            ResourceStrings.getStringOrId(R.string.common_packing_fee),
                            rightContentText = MoneyFormatter.formatWithCustomSymbol(it, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    }

                    // 附加费非0才打印
                    summary.additional_costs_amount?.toLong() ?.takeIf{ it > 0L }?.let {
                        // Additional charge prints only when present and above zero after toLong.
                        PrintLineBuilder.addTwoColumnRow(printModelList,
                            ResourceStrings.getStringOrId(R.string.new_fee_additional_charge),
                            rightContentText = MoneyFormatter.formatWithCustomSymbol(it, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    }

                    //临时收费
                    PrintLineBuilder.addTwoColumnRow(printModelList,
                        ResourceStrings.getStringOrId(R.string.common_temporary_charge),
                        rightContentText = MoneyFormatter.formatWithCustomSymbol(summary.temporary_charge_amount, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    //优惠券总金额
                    summary.coupon_total_amount?.toLong()?.let {
                        // Coupon total, like the packing fee, prints for any non-null value, zero
                        // included.
                        PrintLineBuilder.addTwoColumnRow(printModelList,
                            ResourceStrings.getStringOrId(R.string.voucher_total),
                            rightContentText = MoneyFormatter.formatWithCustomSymbol(it, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    }

                    //佣金费用
                    summary.commission_fee_amount?.toLong() ?.takeIf{ it > 0L } ?.let {
                        // Commission prints only when present and above zero.
                        PrintLineBuilder.addTwoColumnRow(printModelList,
                            ResourceStrings.getStringOrId(R.string.print_commission_fee),
                            rightContentText = MoneyFormatter.formatWithCustomSymbol(it, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    }

                    //四舍五入
                    val roundDiff = summary.round_down_total_amount
                    // The rounding row and the payable-tax row below both print an absolute value
                    // and move the sign into mathSymbol. For rounding, round_down_total_amount 3
                    // prints 3 with "-", -2 prints 2 with "+", and 0 prints 0 with "+". Payable
                    // tax is skipped at 0, so -40 prints 40 with "+" and 40 prints 40 with "-".
                    PrintLineBuilder.addTwoColumnRow(printModelList,
                        ResourceStrings.getStringOrId(R.string.common_round_down),
                        rightContentText = MoneyFormatter.formatWithCustomSymbol(abs(roundDiff), customCurrencySymbol = customCurrencySymbol.orEmpty(), mathSymbol = if (roundDiff > 0) "-" else "+"))
                    //退款
                    PrintLineBuilder.addTwoColumnRow(printModelList,
                        ResourceStrings.getStringOrId(R.string.print_refund),
                        rightContentText = MoneyFormatter.formatWithCustomSymbol(summary.refundAmount, customCurrencySymbol = customCurrencySymbol.orEmpty(), mathSymbol = "-"))

                    // 应付增值税
                    summary.payable_tax?.toLong()?.takeIf { it != 0L }?.let { roundPayaleTax ->
                        PrintLineBuilder.addTwoColumnRow(printModelList,
                            ResourceStrings.getStringOrId(R.string.common_tax_amount),
                            rightContentText = MoneyFormatter.formatWithCustomSymbol(abs(roundPayaleTax), customCurrencySymbol = customCurrencySymbol.orEmpty(), mathSymbol = if (roundPayaleTax < 0) "+" else "-"))
                    }
                    // 实际销售
                    PrintLineBuilder.addTwoColumnRow(printModelList,
                        ResourceStrings.getStringOrId(R.string.print_actual_sales),
                        rightContentText = MoneyFormatter.formatWithCustomSymbol(summary.netSales, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    // Sits inside the summary let, so no spacing is added when summary is null.
                    PrintLineBuilder.addBlankLines(printModelList)
                }
            }

            // 操作员折扣
            if (typeList.contains("summary") || typeList.contains("discount")) {
                // Shown for either the summary or the discount key, but the list is read from the
                // summary object. A null summary or an empty list therefore drops the whole block,
                // title included, even when discount is selected.
                detail.shift_info.summary?.order_discount_list?.takeIf { it.isNotEmpty() }?.let {
                    PrintLineBuilder.addTextLine(printModelList, ResourceStrings.getStringOrId(R.string.shift_op_discount_reason), align = "left", size = 1)
                    PrintLineBuilder.addThreeColumnRow(printModelList,
                        ResourceStrings.getStringOrId(R.string.print_name),
                        middleContentText = ResourceStrings.getStringOrId(R.string.print_price),
                        rightContentText = ResourceStrings.getStringOrId(R.string.print_quantity))
                    // Three columns: name, amount and quantity; a null name prints "-" and a null
                    // amount prints as 0.
                    PrintLineBuilder.addSeparatorLine(printModelList)
                    it.forEach { item ->
                        PrintLineBuilder.addThreeColumnRow(printModelList,
                            item.name ?: "-",
                            middleContentText = MoneyFormatter.formatWithCustomSymbol(item.amount ?: 0L, customCurrencySymbol = customCurrencySymbol.orEmpty()),
                            rightContentText = "${item.quantity}")
                    }
                    // Only added when at least one discount row was printed.
                    PrintLineBuilder.addBlankLines(printModelList)
                }
            }

            // 小费
            if (typeList.contains("tips")) {
                // Needs the tips key and a non-null tips object. The four totals (cash, third
                // party, other and overall) always print inside it, with each null amount shown as
                // 0.
                detail.shift_info.tips?.let {
                    PrintLineBuilder.addTextLine(printModelList, ResourceStrings.getStringOrId(R.string.tips_xiaofei), align = "left", size = 1)
                    //现金小费
                    PrintLineBuilder.addTwoColumnRow(printModelList,
                        ResourceStrings.getStringOrId(R.string.tips_cash_tips),
                        rightContentText = "${MoneyFormatter.formatWithCustomSymbol(it.cash_tips ?: 0L, customCurrencySymbol = customCurrencySymbol.orEmpty())}")
                    //第三方小费
                    PrintLineBuilder.addTwoColumnRow(printModelList,
                        ResourceStrings.getStringOrId(R.string.tips_third_party_payment_tips),
                        rightContentText = MoneyFormatter.formatWithCustomSymbol(it.third_party_payment_tips ?: 0L, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    //其他小费
                    PrintLineBuilder.addTwoColumnRow(printModelList,
                        ResourceStrings.getStringOrId(R.string.tips_other_tips),
                        rightContentText = MoneyFormatter.formatWithCustomSymbol(it.non_cash_tips ?: 0L, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    //总小费
                    PrintLineBuilder.addTwoColumnRow(printModelList,
                        ResourceStrings.getStringOrId(R.string.tips_total_tips),
                        rightContentText = MoneyFormatter.formatWithCustomSymbol(it.tips_total ?: 0L, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    // 小费明细
                    if (!detail.shift_info.tips?.tips_items.isNullOrEmpty()) {
                        // The count row and the column header below appear only when tips_items
                        // has at least one entry; the count is the list size.
                        PrintLineBuilder.addTwoColumnRow(printModelList,
                            ResourceStrings.getStringOrId(R.string.number_tips),
                            rightContentText = "${detail.shift_info.tips?.tips_items?.size ?: 0}")
                        
                        // Column headers for the tip detail table, in printed order: the no,
                        // subtotal, tips and total strings.
                        val cashTitle = ResourceStrings.getStringOrId(R.string.no)
                        val cardTitle = ResourceStrings.getStringOrId(R.string.subtotal)
                        val alipayTitle = ResourceStrings.getStringOrId(R.string.tips)
                        val totalTitle = ResourceStrings.getStringOrId(R.string.total)

                        // The header row is passed with isTotal = true and each detail row with
                        // false. The same deviceSn and printer entity are passed on.
                        printRow(printModelList, cashTitle, cardTitle, alipayTitle, totalTitle, deviceSn = deviceSn, printEntity = printerEntity, isTotal = true)

                    }
                    // 打印明细
                    val hasItems = detail.shift_info.tips?.tips_items != null
                    val hasCash = detail.shift_info.tips?.tips_items?.any { it.payment_method.orEmpty().startsWith("cash") } ?: false
                    // Each item with a payment_method starting with "cash" gets "*" after its tip
                    // column and every other item a space, so the columns keep the same width. A
                    // null tips_items list skips the loop entirely.
                    detail.shift_info.tips?.tips_items?.forEach { item ->
                        // 现金支付的小费以 * 标记
                        val star = if (hasItems) (if (item.payment_method.orEmpty().startsWith("cash")) "*" else " ") else ""


                        // Columns are " #" plus the meal number, the checkout amount, the tip with
                        // its ratio, and checkout plus tip. For checkout 2500, tip 300 and ratio
                        // 12 the row passes 2500.0, "formatted 300(12%)*" for a cash item, and
                        // 2800.0. A null tip adds 0.0 to the sum, and a null checkout passes null
                        // for both the second and the fourth columns. The tip uses 1000 as its
                        // second formatAmount argument, while both checkout columns use 10000.
                        printRow(printModelList,
                            " #${item.meal_number}",
                            PrinterHelper.formatAmount(item.checkout_amount?.toDouble(), 10000),
                            PrinterHelper.formatAmount(item.tips_amount?.toDouble(), 1000) + "(${item.tips_ratio}%)" + star,
                            PrinterHelper.formatAmount(item.checkout_amount?.let { it.toDouble() + (item.tips_amount?.toDouble() ?: 0.0) }, 10000),
                            deviceSn = deviceSn,
                            printEntity = printerEntity,
                            isTotal = false
                        )

                    }
                    // Ends the tips section, whether or not any detail rows were printed.
                    PrintLineBuilder.addBlankLines(printModelList)
                }
            }

            if (typeList.contains("transactions")) {
                // Needs the transactions key and non-null transaction data. The checkout,
                // category, product and refund counts print through toString, while the average
                // income goes through the money formatter. Top-up prints only when present and
                // above zero.
                detail.shift_info.transaction?.let {
                    //交易 transactions
                    PrintLineBuilder.addTextLine(printModelList, ResourceStrings.getStringOrId(R.string.print_transactions), align = "left", size = 1)

                    //结账
                    PrintLineBuilder.addTwoColumnRow(printModelList,
                        ResourceStrings.getStringOrId(R.string.print_checked_out),
                        rightContentText = it.checkout_Times.toString())
                    //平均收入
                    PrintLineBuilder.addTwoColumnRow(printModelList,
                        ResourceStrings.getStringOrId(R.string.print_average_income_value),
                        rightContentText = MoneyFormatter.formatWithCustomSymbol(it.averageIncome, customCurrencySymbol = customCurrencySymbol.orEmpty()))

                    //已售类别
                    PrintLineBuilder.addTwoColumnRow(printModelList,
                        ResourceStrings.getStringOrId(R.string.shift_op_sold_categories),
                        rightContentText = it.soldCategoryNumber.toString())
                    //已售产品 soldDishesNumber
                    PrintLineBuilder.addTwoColumnRow(printModelList,
                        ResourceStrings.getStringOrId(R.string.print_sold_products),
                        rightContentText = it.soldDishesNumber.toString())
                    //退款 refundTimes
                    PrintLineBuilder.addTwoColumnRow(printModelList,
                        ResourceStrings.getStringOrId(R.string.print_refund),
                        rightContentText = it.refundTimes.toString())
                    //退款产品 refundDishesNumber
                    PrintLineBuilder.addTwoColumnRow(printModelList,
                        ResourceStrings.getStringOrId(R.string.print_refund_products),
                        rightContentText = it.refundDishesNumber.toString())
                    // 增值(充值) * 仅非0显示
                    it.topUpAmount?.toLong() ?.takeIf { v -> v > 0L }?.let { v ->
                        PrintLineBuilder.addTwoColumnRow(printModelList,
                            ResourceStrings.getStringOrId(R.string.reload_reload),
                            rightContentText = MoneyFormatter.formatWithCustomSymbol(v, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    }
                    // Ends the transactions section.
                    PrintLineBuilder.addBlankLines(printModelList)
                }
            }

            if (typeList.contains("cash_drawer")) {
                // Needs the cash_drawer key and non-null cashDrawerSummary. Start cash, order
                // income, pay in, refund, pay out and expected cash always print, and refund
                // carries a "-" mathSymbol. Top-up cash prints only when present and above zero.
                detail.shift_info.cashDrawerSummary?.let { cashDrawerSummary ->
                    //钱柜报表
                    PrintLineBuilder.addTextLine(printModelList, ResourceStrings.getStringOrId(R.string.print_cash_drawer_report), align = "left", size = 1)

                    //开始现金
                    PrintLineBuilder.addTwoColumnRow(printModelList,
                        ResourceStrings.getStringOrId(R.string.print_start_cash),
                        rightContentText = MoneyFormatter.formatWithCustomSymbol(cashDrawerSummary.startCash, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    //订单收入 orderIncome
                    PrintLineBuilder.addTwoColumnRow(printModelList,
                        ResourceStrings.getStringOrId(R.string.print_order_income),
                        rightContentText = MoneyFormatter.formatWithCustomSymbol(cashDrawerSummary.orderIncome, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    //转入 payIn
                    PrintLineBuilder.addTwoColumnRow(printModelList,
                        ResourceStrings.getStringOrId(R.string.print_pay_in),
                        rightContentText = MoneyFormatter.formatWithCustomSymbol(cashDrawerSummary.payIn, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    //退款 refundAmount
                    PrintLineBuilder.addTwoColumnRow(printModelList,
                        ResourceStrings.getStringOrId(R.string.print_refund),
                        rightContentText = MoneyFormatter.formatWithCustomSymbol(cashDrawerSummary.refundAmount, customCurrencySymbol = customCurrencySymbol.orEmpty(), mathSymbol = "-"))
                    //转出 payOut
                    PrintLineBuilder.addTwoColumnRow(printModelList,
                        ResourceStrings.getStringOrId(R.string.print_pay_out),
                        rightContentText = MoneyFormatter.formatWithCustomSymbol(cashDrawerSummary.payOut, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    // 充值现金 * 仅非0显示
                    cashDrawerSummary.topUpCash?.toLong() ?.takeIf { v -> v > 0L }?.let { v ->
                        PrintLineBuilder.addTwoColumnRow(printModelList,
                            ResourceStrings.getStringOrId(R.string.reload_reload_cash),
                            rightContentText = MoneyFormatter.formatWithCustomSymbol(v, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    }
                    //预计现金 expectedCash
                    PrintLineBuilder.addTwoColumnRow(printModelList,
                        ResourceStrings.getStringOrId(R.string.print_expected_cash),
                        rightContentText = MoneyFormatter.formatWithCustomSymbol(cashDrawerSummary.expectedCash, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    // Closing figures belong only to an ended shift, so an open shift shows
                    // expected cash without actual, over or short rows.
                    if (detail.shift_info.is_end) {
                        //实际结束现金 actualEndCash
                        PrintLineBuilder.addTwoColumnRow(printModelList,
                            ResourceStrings.getStringOrId(R.string.print_actual_end_cash),
                            rightContentText = MoneyFormatter.formatWithCustomSymbol(cashDrawerSummary.actualEndCash, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                        // Over prints only when non-zero, so a balanced drawer shows neither over
                        // nor short.
                        if (cashDrawerSummary.overCash != 0L) {
                            //超出 overCash
                            PrintLineBuilder.addTwoColumnRow(printModelList,
                                ResourceStrings.getStringOrId(R.string.print_over),
                                rightContentText = MoneyFormatter.formatWithCustomSymbol(cashDrawerSummary.overCash, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                        }
                        // Short, like over, prints its stored value only when non-zero.
                        if (cashDrawerSummary.shortCash != 0L) {
                            //短少 shortCash
                            PrintLineBuilder.addTwoColumnRow(printModelList,
                                ResourceStrings.getStringOrId(R.string.print_short),
                                rightContentText = MoneyFormatter.formatWithCustomSymbol(cashDrawerSummary.shortCash, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                        }
                    }
                    // Ends the cash drawer section.
                    PrintLineBuilder.addBlankLines(printModelList)
                }
            }
            if (typeList.contains("payment")) {
                // Needs the payment key and a non-null payAmountInfo list. An empty list still
                // prints the title, header, two separators and the total row.
                detail.shift_info.payAmountInfo?.let { payAmountInfoList ->
                    //付款报表
                    PrintLineBuilder.addTextLine(printModelList, ResourceStrings.getStringOrId(R.string.print_payment_report), align = "left", size = 1)

                    PrintLineBuilder.addThreeColumnRow(printModelList,
                        ResourceStrings.getStringOrId(R.string.print_payment_method),
                        middleContentText = ResourceStrings.getStringOrId(R.string.print_percent),
                        rightContentText = ResourceStrings.getStringOrId(R.string.print_price))
                    PrintLineBuilder.addSeparatorLine(printModelList)

                    // {percentStr}     {moneyStr}
                    payAmountInfoList.forEach {
                        // The label comes from the channel, sub-channel and payment form together;
                        // a null channel is passed as an empty string.
                        val paymentText = PaymentChannels.getPayChannelLabel(it.payChannel.orEmpty(), it.pay_sub_channel, it.payment_form)
                        val moneyStr = MoneyFormatter.formatWithCustomSymbol(it.amount, customCurrencySymbol = customCurrencySymbol.orEmpty())
                        // percent is a fraction and is scaled by 100 to two decimals, so 0.256
                        // becomes "25.60%", or "%25.60" when the app language is "tr".
                        // String.format uses the default locale, so the decimal mark follows the
                        // device locale.
                        val percentStr = if (LanguageUtils.getAppLanguage() == "tr") "%${String.format("%.2f", it.percent * 100)}" else "${String.format("%.2f", it.percent * 100)}%"
                        PrintLineBuilder.addThreeColumnRow(printModelList,
                            paymentText,
                            middleContentText = percentStr,
                            rightContentText = moneyStr)
                    }
                    PrintLineBuilder.addSeparatorLine(printModelList)

                    // The total comes from total_summary.pay_amount, not from summing the rows
                    // above, so it can differ from their sum; a missing total_summary prints 0.
                    PrintLineBuilder.addThreeColumnRow(printModelList,
                        ResourceStrings.getStringOrId(R.string.common_total),
                        middleContentText = "",
                        rightContentText = MoneyFormatter.formatWithCustomSymbol(detail.total_summary?.pay_amount?: 0L, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    PrintLineBuilder.addBlankLines(printModelList)
                }
            }

            //打印Pax Credit(小费)
            if (typeList.contains("credit_card_report") || typeList.contains("credit_tip_audit")) {
                // Shown for credit_card_report or credit_tip_audit. Rows read the top-level
                // pax_checkout_infos, while the totals below read shift_info.pax_checkout_summary.
                // A null or empty row list prints nothing, totals included.
                detail.pax_checkout_infos?.let { paxCheckoutInfos ->
                    if (paxCheckoutInfos.isNotEmpty()) {
                        PrintLineBuilder.addTextLine(printModelList, ResourceStrings.getStringOrId(R.string.shift_op_credit_tip_audit), align = "left", size = 1)
                        PrintLineBuilder.addThreeColumnRow(printModelList,
                            ResourceStrings.getStringOrId(R.string.shift_op_table_meal_number),
                            middleContentText = ResourceStrings.getStringOrId(R.string.tips_xiaofei),
                            rightContentText = ResourceStrings.getStringOrId(R.string.subtotal))
                        PrintLineBuilder.addSeparatorLine(printModelList)
                        paxCheckoutInfos.forEach {
                            // The label for the first column is built from table and meal number,
                            // where a blank value counts as missing. Table "A3" with meal "12"
                            // gives "A3(#12)", table "A3" alone gives "A3", meal "12" alone gives
                            // "#12", and both missing gives an empty string.
                            val tableMealStr =
                                StringBuilder().apply {
                                    if (it.table_num.isNullOrBlank()) {
                                        if (!it.meal_number.isNullOrBlank()) {
                                            append("#").append(it.meal_number)
                                        }
                                    } else {
                                        append(it.table_num)
                                        if (!it.meal_number.isNullOrBlank()) {
                                            append("(#").append(it.meal_number).append(")")
                                        }
                                    }
                                }.toString()
                            val totalStr = MoneyFormatter.formatWithCustomSymbol(it.total, customCurrencySymbol = customCurrencySymbol.orEmpty())
                            // A positive tip gets a "+" mathSymbol; zero or negative tips are
                            // passed with an empty one.
                            val tipsStr = MoneyFormatter.formatWithCustomSymbol(it.tips_amount, customCurrencySymbol = customCurrencySymbol.orEmpty() ,mathSymbol = if (it.tips_amount > 0L) "+" else "")
                            PrintLineBuilder.addThreeColumnRow(printModelList, tableMealStr, middleContentText = tipsStr, rightContentText = totalStr)
                        }
                        // Printed after the rows even when the summary below is null, in which
                        // case only blank lines follow.
                        PrintLineBuilder.addSeparatorLine(printModelList)
                        // Subtotal, tips and total are printed as right-aligned, size 0 text
                        // lines, not as column rows.
                        detail.shift_info.pax_checkout_summary?.let { paxCheckoutSummary ->
                            PrintLineBuilder.addTextLine(printModelList,
                                ResourceStrings.getStringOrId(R.string.subtotal) +
                                        ": ${MoneyFormatter.formatWithCustomSymbol(paxCheckoutSummary.sub_total, customCurrencySymbol = customCurrencySymbol.orEmpty())}",
                                align = "right", size = 0)
                            PrintLineBuilder.addTextLine(
                                printModelList,
                                ResourceStrings.getStringOrId(R.string.tips_xiaofei) +
                                        ": ${MoneyFormatter.formatWithCustomSymbol(paxCheckoutSummary.tips_total, customCurrencySymbol = customCurrencySymbol.orEmpty())}",
                                align = "right", size = 0)
                            PrintLineBuilder.addTextLine(
                                printModelList,
                                ResourceStrings.getStringOrId(R.string.common_total) +
                                        ": ${MoneyFormatter.formatWithCustomSymbol(paxCheckoutSummary.total, customCurrencySymbol = customCurrencySymbol.orEmpty())}",
                                align = "right", size = 0)
                        }
                        PrintLineBuilder.addBlankLines(printModelList)
                    }
                }
            }

            if (typeList.contains("credit_card_report") || typeList.contains("credit_card_breakdown")) {
                // Shown for credit_card_report or credit_card_breakdown, so credit_card_report
                // alone prints both this and the tip audit. A null or empty list prints nothing;
                // each card row prints its name, with null as an empty string, and its amount.
                detail.shift_info.pax_checkout_card_infos?.let { paxCheckoutCardInfos ->
                    if (paxCheckoutCardInfos.isNotEmpty()) {
                        //Pax Credit card
                        PrintLineBuilder.addTextLine(printModelList, ResourceStrings.getStringOrId(R.string.shift_op_credit_card_breakdown), align = "left", size = 1)
                        paxCheckoutCardInfos.forEach {
                            PrintLineBuilder.addTwoColumnRow(printModelList,
                                it.name.orEmpty(), rightContentText = MoneyFormatter.formatWithCustomSymbol(it.amount, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                        }
                        PrintLineBuilder.addBlankLines(printModelList)
                    }
                }
            }

            if (typeList.contains("refund")) {
                // Needs the refund key and a non-null refundInfo list. It shares the payment table
                // layout, with a header, a separator, rows, a separator and a total.
                detail.shift_info.refundInfo?.let { refunds ->
                    //退款报表
                    PrintLineBuilder.addTextLine(printModelList, ResourceStrings.getStringOrId(R.string.print_refund_report), align = "left", size = 1)

                    PrintLineBuilder.addThreeColumnRow(printModelList,
                        ResourceStrings.getStringOrId(R.string.print_method),
                        middleContentText = ResourceStrings.getStringOrId(R.string.print_percent),
                        rightContentText = ResourceStrings.getStringOrId(R.string.print_price))
                    PrintLineBuilder.addSeparatorLine(printModelList)

                    // {percentStr}     {moneyStr}
                    refunds.forEach {
                        // Only the exact channel "cash" is replaced by the localized cash label;
                        // any other channel prints raw, and null prints empty.
                        val paymentText = if (it.channel == "cash") ResourceStrings.getStringOrId(R.string.print_cash) else it.channel.orEmpty()
                        val moneyStr = MoneyFormatter.formatWithCustomSymbol(it.amount, customCurrencySymbol = customCurrencySymbol.orEmpty())
                        // Same percent rule as the payment rows: 0.5 gives "50.00%", or "%50.00"
                        // in "tr".
                        val percentStr = if (LanguageUtils.getAppLanguage() == "tr") "%${String.format("%.2f", it.percent * 100)}" else "${String.format("%.2f", it.percent * 100)}%"
                        PrintLineBuilder.addThreeColumnRow(printModelList, paymentText, middleContentText = percentStr, rightContentText = moneyStr)
                    }
                    PrintLineBuilder.addSeparatorLine(printModelList)

                    // Total is total_summary.refund_amount, or 0 when total_summary is missing,
                    // and is not summed from the rows.
                    PrintLineBuilder.addThreeColumnRow(printModelList,
                        ResourceStrings.getStringOrId(R.string.common_total),
                        middleContentText = "",
                        rightContentText = MoneyFormatter.formatWithCustomSymbol(detail.total_summary?.refund_amount ?: 0L, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    PrintLineBuilder.addBlankLines(printModelList)
                }
            }

            if (typeList.contains("sold_product") || typeList.contains("sold_category")) {
                // Shown for sold_product or sold_category when sold_category is non-null. The
                // total row takes the sold_dishes amount and quantity from total_summary, the same
                // figures used by the product section below.
                detail.sold_category?.let { categories ->
                    //已售类别
                    PrintLineBuilder.addTextLine(printModelList, ResourceStrings.getStringOrId(R.string.shift_op_sold_categories), align = "left", size = 1)

                    PrintLineBuilder.addThreeColumnRow(printModelList,
                        ResourceStrings.getStringOrId(R.string.print_products),
                        middleContentText = ResourceStrings.getStringOrId(R.string.print_price),
                        rightContentText = ResourceStrings.getStringOrId(R.string.print_quantity))
                    PrintLineBuilder.addSeparatorLine(printModelList)

                    // Each category row prints its name, its sales amount with null as 0, and
                    // sales_quantity through a string template.
                    categories.forEach {
                        PrintLineBuilder.addThreeColumnRow(printModelList,
                            it.name.orEmpty(),
                            middleContentText = MoneyFormatter.formatWithCustomSymbol(it.sales_amount ?: 0L, customCurrencySymbol = customCurrencySymbol.orEmpty()),
                            rightContentText = "${it.sales_quantity}")
                    }
                    PrintLineBuilder.addSeparatorLine(printModelList)

                    PrintLineBuilder.addThreeColumnRow(printModelList,
                        ResourceStrings.getStringOrId(R.string.common_total),
                        middleContentText = MoneyFormatter.formatWithCustomSymbol(detail.total_summary?.sold_dishes_amount?: 0L, customCurrencySymbol = customCurrencySymbol.orEmpty()),
                        rightContentText = "${detail.total_summary?.sold_dishes_quantity?: 0L}")
                    PrintLineBuilder.addBlankLines(printModelList)
                }
            }
            // Only the sold_product key reaches this block, so selecting sold_product prints the
            // category table above and then this product table.
            if (typeList.contains("sold_product")) {
                //产品销售
                detail.sold_dishes?.let { soldDishesList ->
                    PrintLineBuilder.addTextLine(printModelList, ResourceStrings.getStringOrId(R.string.print_sold_products), align = "left", size = 1)

                    PrintLineBuilder.addThreeColumnRow(printModelList,
                        ResourceStrings.getStringOrId(R.string.print_products),
                        middleContentText = ResourceStrings.getStringOrId(R.string.print_price),
                        rightContentText = ResourceStrings.getStringOrId(R.string.print_quantity))
                    PrintLineBuilder.addSeparatorLine(printModelList)
                    // Each product row follows the category row format: name, sales amount with
                    // null as 0, and quantity.
                    soldDishesList.forEach {
                        PrintLineBuilder.addThreeColumnRow(printModelList,
                            it.name.orEmpty(),
                            middleContentText = MoneyFormatter.formatWithCustomSymbol(it.sales_amount ?: 0L, customCurrencySymbol = customCurrencySymbol.orEmpty()),
                            rightContentText = "${it.sales_quantity}")
                    }
                    PrintLineBuilder.addSeparatorLine(printModelList)

                    // Falls back to 0 for each figure when total_summary or the field is null.
                    PrintLineBuilder.addThreeColumnRow(printModelList,
                        ResourceStrings.getStringOrId(R.string.common_total),
                        middleContentText = MoneyFormatter.formatWithCustomSymbol(detail.total_summary?.sold_dishes_amount ?: 0L, customCurrencySymbol = customCurrencySymbol.orEmpty()),
                        rightContentText = "${detail.total_summary?.sold_dishes_quantity ?: 0L}")
                    PrintLineBuilder.addBlankLines(printModelList)
                }
            }

            // Needs the refunded_product key and non-null refunded_dishes. Its total row uses the
            // refunded_dishes amount and quantity from total_summary.
            if (typeList.contains("refunded_product")) {
                //退款产品
                detail.refunded_dishes?.let { refundedDishesList ->
                    PrintLineBuilder.addTextLine(printModelList, ResourceStrings.getStringOrId(R.string.print_refund_products), align = "left", size = 1)
                    PrintLineBuilder.addThreeColumnRow(printModelList,
                        ResourceStrings.getStringOrId(R.string.print_products),
                        middleContentText = ResourceStrings.getStringOrId(R.string.print_price),
                        rightContentText = ResourceStrings.getStringOrId(R.string.print_quantity))
                    PrintLineBuilder.addSeparatorLine(printModelList)
                    // Each row uses the refunded item's sales_amount and sales_quantity fields,
                    // with a null amount shown as 0.
                    refundedDishesList.forEach {
                        PrintLineBuilder.addThreeColumnRow(printModelList,
                            it.name.orEmpty(),
                            middleContentText = MoneyFormatter.formatWithCustomSymbol(it.sales_amount ?: 0L, customCurrencySymbol = customCurrencySymbol.orEmpty()),
                            rightContentText = "${it.sales_quantity}")
                    }
                    PrintLineBuilder.addSeparatorLine(printModelList)

                    PrintLineBuilder.addThreeColumnRow(printModelList,
                        ResourceStrings.getStringOrId(R.string.common_total),
                        middleContentText = MoneyFormatter.formatWithCustomSymbol(detail.total_summary?.refunded_dishes_amount ?: 0L, customCurrencySymbol = customCurrencySymbol.orEmpty()),
                        rightContentText = "${detail.total_summary?.refunded_dishes_quantity ?: 0L}")
                    PrintLineBuilder.addBlankLines(printModelList)
                }
            }

            // Printed on every report regardless of typeList, using the current time in the same
            // "MM-dd HH:mm" pattern as the shift times.
            PrintLineBuilder.addTwoColumnRow(printModelList,
                ResourceStrings.getStringOrId(R.string.print_print_time),
                rightContentText = TimezoneDateManager.formatMillis(System.currentTimeMillis(), "MM-dd HH:mm"))
            
            // 走纸后切纸
            printModelList.addAll(PrintLineFactory.createBlankLines(4))
            // The Cut command is the final item, so the printer cuts only after the print-time row
            // and the four fed blank lines.
            printModelList.add(CommonPrintModel(type = CommonPrintType.Cut))
            // With a null printer the built list is dropped and nothing is printed, although the
            // device lock was still taken for the build.
            printerEntity?.let {
                printModels(it, printModelList)
            }
        }
    }

    /**
     * Takes no device lock itself; printShiftDetail calls it while holding the lock for its
     * deviceSn. The whole list is handed to printInBatches in one call.
     */
    fun printModels(printerEntity: PrinterEntity, models: List<CommonPrintModel>) {
        printService.printInBatches(printerEntity, models)
    }

}
