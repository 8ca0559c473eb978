/*
 * Builds a shift report for a receipt printer and prints it. printShiftDetail runs on the IO
 * dispatcher and holds the lock for the given device serial while it works. It appends
 * CommonPrintModel lines to one list, in a fixed order: a header, then the sections whose keys
 * appear in typeList and whose data in detail is non-null, then a print-time row, four blank lines
 * and a cut. When a printer entity is given, the finished list goes to printModels, which passes
 * it to the shared TemplatePrinter instance. The lock is released in a finally block, so it is
 * freed even when building or printing throws.
 */
package app.printer.shift

import com.fensaren.data.change_schedule.model.PrintShiftDetailModel
import com.fensaren.data.printer.common_template.CommonPrintType
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_data.R
import app.pricing.PaymentChannels
import app.printer2.PrinterService
import com.fensaren.data.printer.common_template.CommonPrintModel
import app.print.PrintLineFactory
import app.print2.DurationFormatter
import app.print3.PrintLineBuilder
import app.print3.PrinterHelper
import app.print3.TemplatePrinter
import app.format.LanguageUtils
import app.format.MoneyFormatter
import app.format.ResourceStrings
import app.format.TimezoneDateManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.abs

/**
 * Stateless apart from printManager, so concurrent calls share only that instance and the
 * per-device locks from PrinterService.
 */
object ShiftReportPrinter {
    /**
     * Obtained once, when the object is first initialised, and reused by every printModels call.
     */
    val printManager = TemplatePrinter.getInstance()

    /**
     * Section keys in typeList are matched exactly and case-sensitively, and unknown keys are
     * ignored. An empty typeList still prints the header, print time and cut. customCurrencySymbol
     * may be null and is read as an empty string everywhere. A null printerEntity means the lines
     * are built and then thrown away without printing.
     */
    suspend fun printShiftDetail(
        detail : PrintShiftDetailModel,
        typeList: List<String>,
        deviceSn: String,
        printerEntity: PrinterEntity?,
        customCurrencySymbol:String?
    ) = withContext(Dispatchers.IO) {
        // The lock is keyed by deviceSn, so calls for the same serial print one after another and
        // their lines never interleave, while different serials do not wait on each other.
        val lock = PrinterService.getDeviceLock(deviceSn)
        // Taken before the try, so unlock in the finally runs only after this call has succeeded.
        lock.lock()
        try {
            // Every row is appended to this one list in call order, so the order of the blocks
            // below is the order on paper.
            val models = mutableListOf<CommonPrintModel>()

            // Title row, centred at size 1. Section headings further down use the same size but
            // are left-aligned.
            PrintLineBuilder.addTextLine(models, ResourceStrings.getStringOrId(R.string.print_shift_report), align =  "center", size = 1)
            PrintLineBuilder.addBlankLines(models)
            PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_staff), rightContentText = detail.shift_info.creator?:"")
            // A missing start time falls back to 0 and is formatted like any other value, not
            // skipped.
            PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_start), rightContentText = TimezoneDateManager.formatMillis(detail.shift_info.startTime?:0,"MM-dd HH:mm"))
            // The end-time row appears only for a closed shift. While the shift is open the row is
            // left out rather than printed empty.
            if (detail.shift_info.is_end){
                PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_end), rightContentText = TimezoneDateManager.formatMillis(detail.shift_info.endTime?:0,"MM-dd HH:mm"))
            }
            // shiftDuration is in milliseconds and is turned into whole minutes by integer
            // division, so the remainder is truncated. For example, 5,400,000 ms gives 90 and
            // 119,999 ms gives 1. Null becomes 0 minutes.
            PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.shift_shift_duration), rightContentText = DurationFormatter.formatDuration((detail.shift_info.shiftDuration?:0)/1000/60).orEmpty())
            PrintLineBuilder.addSeparatorLine(models)
            // The "summary" key covers three parts: the summary block, the tax block and the
            // payable-tax row below. The payable-tax row prints even when summary is null, showing
            // 0.
            if (typeList.contains("summary")) {
                detail.shift_info.summary?.let { summary ->
                    PrintLineBuilder.addTextLine(models, ResourceStrings.getStringOrId(R.string.print_summary), align =  "left", size = 1)
                    // Rows with no condition print even at zero. The conditional rows below use
                    // two different tests: coupon and packing fee print whenever they are
                    // non-null, including 0, while service fee, gratuity, additional costs and
                    // commission print only when above 0.
                    PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.new_fee_product_amount), rightContentText = MoneyFormatter.formatWithCustomSymbol(summary.dishes_total_excl_tax ?: 0L, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    // Passing "-" as mathSymbol marks the discount as a deduction, while the
                    // amount itself is passed unchanged.
                    PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.new_fee_discount), rightContentText = MoneyFormatter.formatWithCustomSymbol(summary.discountAmount, customCurrencySymbol = customCurrencySymbol.orEmpty(), mathSymbol = "-"))
                    if (summary.coupon_total_amount != null) PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.voucher_total), rightContentText = MoneyFormatter.formatWithCustomSymbol(summary.coupon_total_amount!!.toLong(), customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    if ((summary.service_fee?.amount ?: 0)>0) PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.common_service_fee_no_tax), rightContentText = MoneyFormatter.formatWithCustomSymbol(summary.service_fee?.amount?: 0, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    if (summary.gratuity !=null && summary.gratuity!!.toLong()>0) PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.new_print_gratuity_amount), rightContentText = MoneyFormatter.formatWithCustomSymbol(summary.gratuity!!.toLong(), customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    if (summary.additional_costs_amount!=null && summary.additional_costs_amount!!.toLong()>0)  PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.new_fee_additional_charge), rightContentText = MoneyFormatter.formatWithCustomSymbol(summary.additional_costs_amount!!.toLong(), customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.common_temporary_charge), rightContentText = MoneyFormatter.formatWithCustomSymbol(summary.temporary_charge_amount, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    if (summary.package_fee!=null) PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.common_packing_fee), rightContentText = MoneyFormatter.formatWithCustomSymbol(summary.package_fee!!.toLong(), customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    if (summary.commission_fee_amount !=null && summary.commission_fee_amount!!.toLong()>0) PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_commission_fee), rightContentText = MoneyFormatter.formatWithCustomSymbol(summary.commission_fee_amount!!.toLong(), customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    // 自动减法金额
                    PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.common_round_down), rightContentText = MoneyFormatter.formatWithCustomSymbol(abs(summary.round_down_total_amount), customCurrencySymbol = customCurrencySymbol.orEmpty(), mathSymbol = if (summary.round_down_total_amount>0) "-" else "+"))
                    PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_report_sub_total), rightContentText = MoneyFormatter.formatWithCustomSymbol(summary.sub_total?:0, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.new_fee_refund_amount_exc_tax), rightContentText = MoneyFormatter.formatWithCustomSymbol(summary.refund_amount_excl_tax ?: 0L, customCurrencySymbol = customCurrencySymbol.orEmpty(), mathSymbol = "-"))
                    PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_actual_sales), rightContentText = MoneyFormatter.formatWithCustomSymbol(summary.netSales, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    PrintLineBuilder.addBlankLines(models)
                }
                // The tax list is walked twice, so all taxable-base rows print before all
                // tax-amount rows instead of pairing each base with its tax. Entries whose amount
                // is null or not above 0 are skipped in each pass.
                detail.shift_info.summary?.taxes?.let{ taxes ->
                    PrintLineBuilder.addTextLine(models, ResourceStrings.getStringOrId(R.string.new_fee_tax_summary), align =  "left", size = 1)
                    taxes.forEach { tax ->
                        if ((tax.taxable_amount ?: 0) > 0) {
                            // The label joins the localised "taxable" text with the tax name in
                            // parentheses. A null name appears as the text "null".
                            PrintLineBuilder.addTwoColumnRow(models,  "${ResourceStrings.getStringOrId(R.string.new_fee_taxable)}(${tax.name})",
                                rightContentText = MoneyFormatter.formatWithCustomSymbol(tax.taxable_amount?:0, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                        }
                    }
                    taxes.forEach { tax ->
                        if ((tax.amount?:0) > 0) {
                            PrintLineBuilder.addTwoColumnRow(models,  tax.nameWithRate.orEmpty(),
                                rightContentText = MoneyFormatter.formatWithCustomSymbol(tax.amount?:0, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                        }
                    }
                }
                // Refund-order tax is shown as a deduction and only when positive. Reading it
                // again on the next line repeats the same null-to-0 fallback.
                if ((detail.shift_info.summary?.refund_order_tax?:0)>0){
                    PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.new_fee_tax_from_refund_order), rightContentText = MoneyFormatter.formatWithCustomSymbol(detail.shift_info.summary?.refund_order_tax?:0, customCurrencySymbol = customCurrencySymbol.orEmpty(), mathSymbol = "-"))
                }
                val payableTax = detail.shift_info.summary?.payable_tax?:0
                // The sign is taken from payableTax and the magnitude comes from abs. For example,
                // -150 prints 150 with "-", while 150 prints 150 with no sign.
                PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.new_fee_actual_tax), rightContentText = MoneyFormatter.formatWithCustomSymbol(abs(payableTax), customCurrencySymbol = customCurrencySymbol.orEmpty(), mathSymbol = if (payableTax<0) "-" else ""))
            }
            // Discount reasons show under either "summary" or "discount". An empty or null list
            // adds no heading and no table.
            if (typeList.contains("summary") || typeList.contains("discount")) {
                detail.shift_info.summary?.order_discount_list?.let {
                    if (it.isNotEmpty()) {
                        PrintLineBuilder.addTextLine(models, ResourceStrings.getStringOrId(R.string.shift_op_discount_reason), align =  "left", size = 1)
                        PrintLineBuilder.addThreeColumnRow(models, ResourceStrings.getStringOrId(R.string.print_name), middleContentText = ResourceStrings.getStringOrId(R.string.print_price), rightContentText = ResourceStrings.getStringOrId(R.string.print_quantity))
                        PrintLineBuilder.addSeparatorLine(models)
                        // A null reason name prints as "-", a null amount as 0, and the quantity
                        // as its plain toString.
                        it.forEach { it1 ->
                            PrintLineBuilder.addThreeColumnRow(
                                models,
                                it1.name?:"-",
                                middleContentText = MoneyFormatter.formatWithCustomSymbol(it1.amount?:0, customCurrencySymbol = customCurrencySymbol.orEmpty()),
                                rightContentText = it1.quantity.toString()
                            )
                        }
                        PrintLineBuilder.addBlankLines(models)
                    }
                }
            }
            // The tips block needs both the "tips" key and non-null tips data. The per-item table
            // below depends on tips_items as well.
            if (typeList.contains("tips")) {
                detail.shift_info.tips?.let {
                    PrintLineBuilder.addTextLine(models, ResourceStrings.getStringOrId(R.string.tips_xiaofei), align =  "left", size = 1)
                    PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.tips_cash_tips), rightContentText = MoneyFormatter.formatWithCustomSymbol(it.cash_tips?:0, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.tips_third_party_payment_tips), rightContentText = MoneyFormatter.formatWithCustomSymbol(it.third_party_payment_tips?:0, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.tips_other_tips), rightContentText = MoneyFormatter.formatWithCustomSymbol(it.non_cash_tips?:0, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    // Gratuity prints here whenever it is non-null, including 0. This differs from
                    // the summary block, which requires it to be above 0.
                    if (it.gratuity !=null) PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.new_print_gratuity_amount), rightContentText = MoneyFormatter.formatWithCustomSymbol(it.gratuity!!.toLong(), customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.tips_total_tips), rightContentText = MoneyFormatter.formatWithCustomSymbol(it.tips_total?:0, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    // The count and the header row for the tip table are added only when at least
                    // one tip item exists.
                    detail.shift_info.tips?.tips_items?.let {it2->
                        if (it2.isNotEmpty()){
                            // The tip-item count is the size of the list.
                            PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.number_tips), rightContentText = (detail.shift_info.tips?.tips_items?.size ?: 0).toString())
                            // isTotal = true marks this as the table's header row. Each item row
                            // below passes false.
                            printRow(
                                models,
                                ResourceStrings.getStringOrId(R.string.no),
                                ResourceStrings.getStringOrId(R.string.subtotal),
                                ResourceStrings.getStringOrId(R.string.tips),
                                ResourceStrings.getStringOrId(R.string.total),
                                deviceSn = deviceSn,
                                printEntity = printerEntity,
                                isTotal = true
                            )
                        }
                    }

                    // Non-null whenever tip items exist; rows then carry a cash marker column
                    val hasCache = detail.shift_info.tips?.tips_items?.forEach { tip ->
                        tip.payment_method.orEmpty().startsWith("cash")
                    }
                    // Each tip item becomes one four-column row: meal number, checkout amount, tip
                    // with its ratio, and checkout plus tip.
                    detail.shift_info.tips?.tips_items?.forEach{tips_item->
                        val tipNumber =  if (hasCache!=null) {if (tips_item.payment_method.orEmpty().startsWith("cash")) "*" else " "} else ""
                        printRow(
                            models,
                            " #${tips_item.meal_number}",
                            "${PrinterHelper.formatAmount(tips_item.checkout_amount?.toDouble(), 10000)}",
                            "${PrinterHelper.formatAmount(tips_item.tips_amount?.toDouble(), 1000)}(${tips_item.tips_ratio}%)$tipNumber",
                            PrinterHelper.formatAmount(if (tips_item.checkout_amount!=null) {(tips_item.checkout_amount!! + (tips_item.tips_amount ?: 0)).toDouble()} else {null}, 10000),

                            deviceSn = deviceSn,
                            printEntity = printerEntity,
                            isTotal = false
                        )
                    }
                    PrintLineBuilder.addBlankLines(models)
                }
            }
            // Counts such as checkout times and sold categories are printed with plain toString,
            // without money formatting.
            if (typeList.contains("transactions")) {
                detail.shift_info.transaction?.let {
                    PrintLineBuilder.addTextLine(models, ResourceStrings.getStringOrId(R.string.print_transactions), align =  "left", size = 1)
                    PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_checked_out), rightContentText = it.checkout_Times.toString())
                    PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_average_income_value), rightContentText = MoneyFormatter.formatWithCustomSymbol(it.averageIncome, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.shift_op_sold_categories), rightContentText = it.soldCategoryNumber.toString())
                    PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_sold_products), rightContentText = it.soldDishesNumber.toString())
                    PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_refund), rightContentText = it.refundTimes.toString())
                    PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_refund_products), rightContentText = it.refundDishesNumber.toString())
                    // The top-up row appears only when the amount is present and above 0.
                    if (it.topUpAmount !=null && it.topUpAmount.toLong()>0) PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.reload_reload), rightContentText = MoneyFormatter.formatWithCustomSymbol(it.topUpAmount.toLong(), customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    PrintLineBuilder.addBlankLines(models)
                }
            }

            // Cash-drawer rows print in a fixed order: start cash, order income, pay in, refund
            // (marked "-"), pay out, optional cash top-up, then expected cash.
            if (typeList.contains("cash_drawer")) {
                detail.shift_info.cashDrawerSummary?.let {
                    PrintLineBuilder.addTextLine(models, ResourceStrings.getStringOrId(R.string.print_cash_drawer_report), align =  "left", size = 1)
                    PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_start_cash), rightContentText = MoneyFormatter.formatWithCustomSymbol(it.startCash, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_order_income), rightContentText = MoneyFormatter.formatWithCustomSymbol(it.orderIncome, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_pay_in), rightContentText = MoneyFormatter.formatWithCustomSymbol(it.payIn, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_refund), rightContentText = MoneyFormatter.formatWithCustomSymbol(it.refundAmount, customCurrencySymbol = customCurrencySymbol.orEmpty(), mathSymbol = "-"))
                    PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_pay_out), rightContentText = MoneyFormatter.formatWithCustomSymbol(it.payOut, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    if (it.topUpCash !=null && it.topUpCash.toLong()>0) PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.reload_reload_cash), rightContentText = MoneyFormatter.formatWithCustomSymbol(it.topUpCash.toLong(), customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_expected_cash), rightContentText = MoneyFormatter.formatWithCustomSymbol(it.expectedCash, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    // Actual end cash, over and short are counted only at shift end, so they are
                    // left out while the shift is open. Over and short are each skipped when
                    // exactly 0.
                    val isShiftEnd = detail.shift_info.is_end
                    if (isShiftEnd) {
                        PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_actual_end_cash), rightContentText = MoneyFormatter.formatWithCustomSymbol(it.actualEndCash, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                        if (it.overCash!=0L) PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_over), rightContentText = MoneyFormatter.formatWithCustomSymbol(it.overCash, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                        if (it.shortCash!=0L) PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_short), rightContentText = MoneyFormatter.formatWithCustomSymbol(it.shortCash, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    }
                    PrintLineBuilder.addBlankLines(models)
                }
            }

            // The payment table lists one row per entry in payAmountInfo. Its total row uses
            // total_summary.pay_amount, not a sum of the rows.
            if (typeList.contains("payment")) {
                detail.shift_info.payAmountInfo?.let {
                    PrintLineBuilder.addTextLine(models, ResourceStrings.getStringOrId(R.string.print_payment_report), align =  "left", size = 1)
                    PrintLineBuilder.addThreeColumnRow(models, ResourceStrings.getStringOrId(R.string.print_payment_method), middleContentText = ResourceStrings.getStringOrId(R.string.print_percent), rightContentText = ResourceStrings.getStringOrId(R.string.print_price))
                    PrintLineBuilder.addSeparatorLine(models)
                    it.forEach { payItem ->
                        PrintLineBuilder.addThreeColumnRow(
                            models,
                            PaymentChannels.getPayChannelLabel(payItem.payChannel.orEmpty(), payItem.pay_sub_channel, payItem.payment_form),
                            middleContentText = if (LanguageUtils.getAppLanguage() == "tr") {"%${String.format("%.2f", payItem.percent * 100)}"} else String.format("%.2f", payItem.percent * 100) + "%",
                            rightContentText = MoneyFormatter.formatWithCustomSymbol(payItem.amount, customCurrencySymbol = customCurrencySymbol.orEmpty())
                        )
                    }
                    PrintLineBuilder.addSeparatorLine(models)
                    // total_summary missing gives a total of 0, even when rows were printed above.
                    PrintLineBuilder.addThreeColumnRow(models, ResourceStrings.getStringOrId(R.string.common_total), middleContentText = "", rightContentText = MoneyFormatter.formatWithCustomSymbol(detail.total_summary?.pay_amount?:0, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    PrintLineBuilder.addBlankLines(models)
                }
            }

            // The credit tip audit shows under "credit_card_report" or "credit_tip_audit". Its
            // rows come from detail.pax_checkout_infos, while its totals come from
            // shift_info.pax_checkout_summary.
            if (typeList.contains("credit_card_report") || typeList.contains("credit_tip_audit")) {
                detail.pax_checkout_infos?.let {
                    if (it.isNotEmpty()){
                        PrintLineBuilder.addTextLine(models, ResourceStrings.getStringOrId(R.string.shift_op_credit_tip_audit), align =  "left", size = 1)
                        PrintLineBuilder.addThreeColumnRow(models, ResourceStrings.getStringOrId(R.string.shift_op_table_meal_number), middleContentText = ResourceStrings.getStringOrId(R.string.tips_xiaofei), rightContentText = ResourceStrings.getStringOrId(R.string.subtotal))
                        PrintLineBuilder.addSeparatorLine(models)
                        it.forEach {it2->
                            val numberLabel: String = if (it2.table_num.isNullOrBlank()) if (!it2.meal_number.isNullOrBlank()) {"#${it2.meal_number}"} else "" else if (!it2.meal_number.isNullOrBlank()) {"${it2.table_num}(#${it2.meal_number})"} else it2.table_num.orEmpty()
                            PrintLineBuilder.addThreeColumnRow(
                                models,
                                numberLabel,
                                middleContentText = MoneyFormatter.formatWithCustomSymbol(it2.tips_amount, customCurrencySymbol = customCurrencySymbol.orEmpty(), mathSymbol = if (it2.tips_amount>0) "+" else ""),
                                rightContentText = MoneyFormatter.formatWithCustomSymbol(it2.total, customCurrencySymbol = customCurrencySymbol.orEmpty())
                            )
                        }
                        PrintLineBuilder.addSeparatorLine(models)
                        // The three totals are right-aligned single text lines at size 0, not
                        // table rows. They are skipped if the summary is null while the table
                        // still prints.
                        detail.shift_info.pax_checkout_summary?.let {
                            PrintLineBuilder.addTextLine(models, "${ResourceStrings.getStringOrId(R.string.subtotal)}: ${MoneyFormatter.formatWithCustomSymbol(it.sub_total, customCurrencySymbol = customCurrencySymbol.orEmpty())}", align =  "right", size = 0)
                            PrintLineBuilder.addTextLine(models, "${ResourceStrings.getStringOrId(R.string.tips_xiaofei)}: ${MoneyFormatter.formatWithCustomSymbol(it.tips_total, customCurrencySymbol = customCurrencySymbol.orEmpty())}", align =  "right", size = 0)
                            PrintLineBuilder.addTextLine(models, "${ResourceStrings.getStringOrId(R.string.common_total)}: ${MoneyFormatter.formatWithCustomSymbol(it.total, customCurrencySymbol = customCurrencySymbol.orEmpty())}", align =  "right", size = 0)
                        }
                        PrintLineBuilder.addBlankLines(models)
                    }
                }
            }
            // The card breakdown shares the "credit_card_report" key with the tip audit, so that
            // key prints both sections, one after the other.
            if (typeList.contains("credit_card_report") || typeList.contains("credit_card_breakdown")) {
                detail.shift_info.pax_checkout_card_infos?.let {
                    if (it.isNotEmpty()){
                        PrintLineBuilder.addTextLine(models, ResourceStrings.getStringOrId(R.string.shift_op_credit_card_breakdown), align =  "left", size = 1)
                        it.forEach {it2->
                            PrintLineBuilder.addTwoColumnRow(models, it2.name.orEmpty(), rightContentText = MoneyFormatter.formatWithCustomSymbol(it2.amount, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                        }
                        PrintLineBuilder.addBlankLines(models)
                    }
                }
            }


            // The refund table has the same layout as the payment table: method, percent and
            // amount, followed by a total from total_summary.refund_amount.
            if (typeList.contains("refund")) {
                detail.shift_info.refundInfo?.let {
                    PrintLineBuilder.addTextLine(models, ResourceStrings.getStringOrId(R.string.print_refund_report), align =  "left", size = 1)
                    PrintLineBuilder.addThreeColumnRow(models, ResourceStrings.getStringOrId(R.string.print_method), middleContentText = ResourceStrings.getStringOrId(R.string.print_percent), rightContentText = ResourceStrings.getStringOrId(R.string.print_price))
                    PrintLineBuilder.addSeparatorLine(models)
                    it.forEach {it2->
                        PrintLineBuilder.addThreeColumnRow(
                            models,
                            when(it2.channel){
                                "cash" -> ResourceStrings.getStringOrId(R.string.print_cash)
                                else -> it2.channel.orEmpty()
                            },
                            middleContentText = if (LanguageUtils.getAppLanguage() == "tr") {"%${String.format("%.2f", it2.percent * 100)}"} else String.format("%.2f", it2.percent * 100) + "%",
                            rightContentText = MoneyFormatter.formatWithCustomSymbol(it2.amount, customCurrencySymbol = customCurrencySymbol.orEmpty())
                        )
                    }
                    PrintLineBuilder.addSeparatorLine(models)
                    PrintLineBuilder.addThreeColumnRow(models, ResourceStrings.getStringOrId(R.string.common_total), middleContentText = "", rightContentText = MoneyFormatter.formatWithCustomSymbol(detail.total_summary?.refund_amount?:0, customCurrencySymbol = customCurrencySymbol.orEmpty()))
                    PrintLineBuilder.addBlankLines(models)
                }
            }

            // "sold_product" also turns on this categories table, so that key prints categories
            // followed by products.
            if (typeList.contains("sold_product") || typeList.contains("sold_category")) {
                detail.sold_category?.let {
                    PrintLineBuilder.addTextLine(models, ResourceStrings.getStringOrId(R.string.shift_op_sold_categories), align =  "left", size = 1)
                    PrintLineBuilder.addThreeColumnRow(models, ResourceStrings.getStringOrId(R.string.print_products), middleContentText = ResourceStrings.getStringOrId(R.string.print_price), rightContentText = ResourceStrings.getStringOrId(R.string.print_quantity))
                    PrintLineBuilder.addSeparatorLine(models)
                    it.forEach {it2->
                        PrintLineBuilder.addThreeColumnRow(
                            models,
                            it2.name.orEmpty() ,
                            middleContentText = MoneyFormatter.formatWithCustomSymbol(it2.sales_amount ?: 0L, customCurrencySymbol = customCurrencySymbol.orEmpty()),
                            rightContentText = it2.sales_quantity.toString()
                        )
                    }
                    PrintLineBuilder.addSeparatorLine(models)
                    // The category total uses the same sold_dishes amount and quantity as the
                    // product total below, not a sum of the category rows.
                    PrintLineBuilder.addThreeColumnRow(models, ResourceStrings.getStringOrId(R.string.common_total), middleContentText = MoneyFormatter.formatWithCustomSymbol(detail.total_summary?.sold_dishes_amount?:0, customCurrencySymbol = customCurrencySymbol.orEmpty()), rightContentText = (detail.total_summary?.sold_dishes_quantity ?: 0).toString())
                    PrintLineBuilder.addBlankLines(models)
                }
            }
            if (typeList.contains("sold_product")) {
                // The product table is built the same way as the category table, with rows from
                // sold_dishes.
                detail.sold_dishes?.let {
                    PrintLineBuilder.addTextLine(models, ResourceStrings.getStringOrId(R.string.print_sold_products), align =  "left", size = 1)
                    PrintLineBuilder.addThreeColumnRow(models, ResourceStrings.getStringOrId(R.string.print_products), middleContentText = ResourceStrings.getStringOrId(R.string.print_price), rightContentText = ResourceStrings.getStringOrId(R.string.print_quantity))
                    PrintLineBuilder.addSeparatorLine(models)
                    it.forEach {it2->
                        PrintLineBuilder.addThreeColumnRow(
                            models,
                            it2.name.orEmpty(),
                            middleContentText = MoneyFormatter.formatWithCustomSymbol(it2.sales_amount ?: 0L, customCurrencySymbol = customCurrencySymbol.orEmpty()),
                            rightContentText = it2.sales_quantity.toString()
                        )
                    }
                    PrintLineBuilder.addSeparatorLine(models)
                    PrintLineBuilder.addThreeColumnRow(models, ResourceStrings.getStringOrId(R.string.common_total), middleContentText = MoneyFormatter.formatWithCustomSymbol(detail.total_summary?.sold_dishes_amount?:0, customCurrencySymbol = customCurrencySymbol.orEmpty()), rightContentText = (detail.total_summary?.sold_dishes_quantity ?: 0).toString())
                    PrintLineBuilder.addBlankLines(models)
                }
            }

            // Refunded products take their total from refunded_dishes_amount and
            // refunded_dishes_quantity, not from the sold totals.
            if (typeList.contains("refunded_product")) {
                detail.refunded_dishes?.let {
                    PrintLineBuilder.addTextLine(models, ResourceStrings.getStringOrId(R.string.print_refund_products), align =  "left", size = 1)
                    PrintLineBuilder.addThreeColumnRow(models, ResourceStrings.getStringOrId(R.string.print_products), middleContentText = ResourceStrings.getStringOrId(R.string.print_price), rightContentText = ResourceStrings.getStringOrId(R.string.print_quantity))
                    PrintLineBuilder.addSeparatorLine(models)
                    it.forEach {it2->
                        PrintLineBuilder.addThreeColumnRow(
                            models,
                            it2.name.orEmpty() ,
                            middleContentText = MoneyFormatter.formatWithCustomSymbol(it2.sales_amount ?: 0L, customCurrencySymbol = customCurrencySymbol.orEmpty()),
                            rightContentText = it2.sales_quantity.toString()
                        )
                    }
                    PrintLineBuilder.addSeparatorLine(models)
                    PrintLineBuilder.addThreeColumnRow(models, ResourceStrings.getStringOrId(R.string.common_total), middleContentText = MoneyFormatter.formatWithCustomSymbol(detail.total_summary?.refunded_dishes_amount?:0, customCurrencySymbol = customCurrencySymbol.orEmpty()), rightContentText = (detail.total_summary?.refunded_dishes_quantity ?: 0).toString())
                    PrintLineBuilder.addBlankLines(models)
                }
            }
            // The print time is the current clock at build time, formatted with the same "MM-dd
            // HH:mm" pattern as the shift times.
            PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_print_time), rightContentText = TimezoneDateManager.formatMillis(System.currentTimeMillis(),"MM-dd HH:mm"))
            // Four blank lines are added before the cut so the last printed row clears the cutter.
            models.addAll(PrintLineFactory.createBlankLines(4))
            // The cut is always the final model, so every job sent ends with it.
            models.add(CommonPrintModel(type = CommonPrintType.Cut))

            // The lines are handed over while the device lock is still held, so the whole report
            // goes out before another job for the same serial starts.
            printerEntity?.let { printer ->
                printModels(printer, models)
            }
        } finally {
            lock.unlock()
        }
    }

    /**
     * Sends the assembled print lines to the given printer.
     */
    fun printModels(printerEntity: PrinterEntity, models: List<CommonPrintModel>) {
        // Takes no device lock of its own. Only calls that come through printShiftDetail are
        // serialised per device.
        printManager.printInBatches(printerEntity, models)
    }

}
