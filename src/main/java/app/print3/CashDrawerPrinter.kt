/*
 * Prints cash drawer and special case reports by sending each row directly to the printer through
 * PrinterHelper, addressed by the entity's serial number, brand and model. The two public entry
 * points each delegate to one private layout routine and add nothing of their own. Money values
 * arrive in cents and go through MoneyFormatter with the caller's decimal separator. Nothing is
 * buffered, so rows come out in the order the calls are made.
 */
package app.print3

import app.format.MoneyFormatter
import app.format.ResourceStrings
import com.fensaren.data.report.model.CashDrawerReportModel
import com.fensaren.data.report.model.ReportV3CommonListModel
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_data.R

/**
 * 现金收支单打印类
 *
 * 用于打印现金收入和支出汇总单，包括：
 * - 现金收入明细
 * - 现金支出明细
 */
internal object CashDrawerPrinter {

    /**
     * 打印现金收支单
     *
     * @param model 现金收支数据模型
     */
    fun printCashDrawerReport(entity: PrinterEntity, model: CashDrawerReportModel,decimalSeparator: String) {
        // The output order is: header, pay-in rows and total, a split line, pay-out rows and
        // total, then a blank line.
        printPayInPayOut(entity, model,decimalSeparator)
    }

    /**
     * 打印特殊服务类型报表
     */
    fun printCommonReport(entity: PrinterEntity, model: ReportV3CommonListModel,decimalSeparator: String) {
        // Special Case（三列：名称 + 数量 + 金额）
        printSpecialCaseReport(entity, model,decimalSeparator)
    }

    /**
     * Pay In / Pay Out
     */
    private fun printPayInPayOut(entity: PrinterEntity, model: CashDrawerReportModel,decimalSeparator: String) {
        // 始终显示 Pay In / Pay Out 标题
        PrinterHelper.printLine(
            text = ResourceStrings.getStringOrId(R.string.print_pay_in_pay_out),
            size = 1,
            font = "left",
            deviceSn = entity.sn,
            printerType = entity.printer_brand,
            printerModel = entity.printer_mode
        )
        // Pay In
        PrinterHelper.printTwoColumnRow(
            leftText = ResourceStrings.getStringOrId(R.string.print_pay_in),
            rightText = "",
            deviceSn = entity.sn,
            printerEntity = entity
        )

        // A null list prints no detail rows, but the heading and total rows around it are still
        // printed.
        model.pay_in_list?.forEach { item ->
            val amount = item.amount ?: 0
            // A null amount counts as 0, so zero, null and negative entries are skipped. For
            // example, amounts [500, 0, null] print one row, with amountInCents = 500.
            if (amount > 0) {
                // A null name becomes an empty string, which falls through getDrawerNoteLabel
                // unchanged and prints a blank label.
                val noteLabel = getDrawerNoteLabel(item.name ?: "")
                // The fallback to 0 never applies here, because the filter above already
                // guarantees a positive amount.
                PrinterHelper.printTwoColumnRow(
                    leftText = noteLabel,
                    rightText = MoneyFormatter.formatWithCustomSymbol(amountInCents = item.amount ?: 0,decimalSeparator = decimalSeparator),
                    deviceSn = entity.sn,
                    printerEntity = entity
                )
            }
        }
        // The total comes from model.pay_in_total and is not summed from the rows printed above
        // it. A null total prints as 0.
        PrinterHelper.printTwoColumnRow(
            leftText = ResourceStrings.getStringOrId(R.string.common_total),
            rightText = MoneyFormatter.formatWithCustomSymbol(amountInCents = model.pay_in_total ?: 0,decimalSeparator = decimalSeparator),
            deviceSn = entity.sn,
            printerEntity = entity
        )

        // 分割线
        PrinterHelper.printSplitLine(entity.sn, entity.print_width, entity.printer_brand, entity.printer_mode, entity)

        // Pay Out
        PrinterHelper.printTwoColumnRow(
            leftText = ResourceStrings.getStringOrId(R.string.print_pay_out),
            rightText = "",
            deviceSn = entity.sn,
            printerEntity = entity
        )

        // Pay-out entries follow the same null handling, filtering and labelling as pay-in.
        model.pay_out_list?.forEach { item ->
            val amount = item.amount ?: 0
            if (amount > 0) {
                val noteLabel = getDrawerNoteLabel(item.name ?: "")
                PrinterHelper.printTwoColumnRow(
                    leftText = noteLabel,
                    rightText = MoneyFormatter.formatWithCustomSymbol(amountInCents = item.amount ?: 0,decimalSeparator = decimalSeparator),
                    deviceSn = entity.sn,
                    printerEntity = entity
                )
            }
        }
        // As with pay-in, the printed total is model.pay_out_total, with null treated as 0.
        PrinterHelper.printTwoColumnRow(
            leftText = ResourceStrings.getStringOrId(R.string.common_total),
            rightText = MoneyFormatter.formatWithCustomSymbol(amountInCents = model.pay_out_total ?: 0L,decimalSeparator = decimalSeparator),
            deviceSn = entity.sn,
            printerEntity = entity
        )

        // 添加一个空行
        PrinterHelper.printLine(
            text = " ",
            deviceSn = entity.sn,
            printerType = entity.printer_brand,
            printerModel = entity.printer_mode
        )
    }

    /**
     * Special Case 服务类型报表
     * - 标题：Special Case
     * - 列：Quantity / Price
     * - 分割线
     * - 明细：item / quantity / amount
     */
    private fun printSpecialCaseReport(entity: PrinterEntity, model: ReportV3CommonListModel,decimalSeparator: String) {
        // 标题
        PrinterHelper.printLine(
            text = ResourceStrings.getStringOrId(R.string.print_report_special_case),
            size = 1,
            font = "left",
            deviceSn = entity.sn,
            printerType = entity.printer_brand,
            printerModel = entity.printer_mode
        )

        // 列标题：Special Case / Quantity / Price
        PrinterHelper.printWeightedRow(
            left = ResourceStrings.getStringOrId(R.string.print_report_special_case),
            right1 = ResourceStrings.getStringOrId(R.string.print_quantity),
            right2 = ResourceStrings.getStringOrId(R.string.print_price),
            leftWeight = 0.50,
            rightWeight1 = 0.16,
            rightWeight2 = 0.34,
            deviceSn = entity.sn,
            printerEntity = entity
        )

        // 分割线
        PrinterHelper.printSplitLine(entity.sn, entity.print_width, entity.printer_brand, entity.printer_mode, entity)

        // 明细
        model.items?.forEach { item ->
            val noteLabel = OrderLabels.operationName(item.name ?: "")
            // No weights are passed, so this row uses PrinterHelper's defaults, unlike the header
            // row's 0.50/0.16/0.34. There is no amount filter here, so zero-amount items are still
            // printed.
            PrinterHelper.printWeightedRow(
                left = noteLabel,
                right1 = item.quantity.toString(),
                right2 = MoneyFormatter.formatWithCustomSymbol(amountInCents = item.amount ?: 0,decimalSeparator = decimalSeparator),
                deviceSn = entity.sn,
                printerEntity = entity
            )
        }

        // 添加一个空行
        PrinterHelper.printLine(
            text = " ",
            deviceSn = entity.sn,
            printerType = entity.printer_brand,
            printerModel = entity.printer_mode
        )
    }

    /**
     * 获取现金抽屉备注标签
     */
    private fun getDrawerNoteLabel(note: String): String {
        // Known drawer note keys map to localized strings. Any other key is printed as given, for
        // example "tips" prints "tips".
        return when (note) {
            "routine_deposit" -> ResourceStrings.getStringOrId(R.string.print_routine_deposit)
            "add_change" -> ResourceStrings.getStringOrId(R.string.print_notes_add_change)
            "cash_withdrawal" -> ResourceStrings.getStringOrId(R.string.print_cash_withdrawal)
            "buy_inventory" -> ResourceStrings.getStringOrId(R.string.print_buy_inventory)
            "others" -> ResourceStrings.getStringOrId(R.string.print_other)
            else -> note
        }
    }

}
