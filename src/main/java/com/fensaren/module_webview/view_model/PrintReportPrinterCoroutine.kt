/*
 * Prints a report for the range from start to end to one printer, which is passed to invoke. The
 * table data, the order categories and the selected category are fixed at construction.
 */
package com.fensaren.module_webview.view_model

import com.fensaren.data.report.model.ReportPrintDataV3Model
import com.fensaren.export_db.entity.PrinterEntity
import app.print3.ReportPrintTemplate
import app.print3.ReportSectionPrinter
import com.fensaren.module_common.utils.ShopUtil

class PrintReportPrinterCoroutine(
    private val model: CommonWebViewViewModel,
    private val macAddress: String,
    private val start: Long,
    private val end: Long,
    private val printTable: ReportPrintDataV3Model,
    private val orderCategories: List<String>,
    private val orderCategory: String,
) {
    suspend operator fun invoke(printer: PrinterEntity) {
        // Bitmap printers go through the template printer and all others through the section
        // printer, with the same arguments.
        if (model.checkBitmapPrinter(printer)) {
            ReportPrintTemplate.printReport(
                printerEntity = printer,
                macAddress,
                start,
                end,
                printTable,
                orderCategories,
                orderCategory, isV2 = ShopUtil.isFareV2Enabled(),
            )
        } else {
            ReportSectionPrinter.printReport(
                printerEntity = printer,
                macAddress,
                start,
                end,
                printTable,
                orderCategories,
                orderCategory, isV2 = ShopUtil.isFareV2Enabled(),
            )
        }
    }
}
