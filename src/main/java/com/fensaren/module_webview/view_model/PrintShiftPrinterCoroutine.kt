/*
 * Prints a shift detail to one printer, which is passed to invoke, choosing among four printers by
 * two tests. The first test is whether the shift info counts as fee V2, and the second is the view
 * model's checkBitmapPrinter for that printer. Every path receives the same data, order
 * categories, printer serial, entity and MAC address, so only the chosen printer differs.
 */
package com.fensaren.module_webview.view_model

import com.fensaren.data.change_schedule.model.PrintShiftDetailModel
import com.fensaren.data.change_schedule.model.isFeeV2
import com.fensaren.export_db.entity.PrinterEntity
import app.printer.shift.ShiftReportPrinter
import app.printer.shift.ShiftPrinter
import app.print3.ShiftDetailPrinter
import app.print3.NonFeeV2ShiftDetailPrinter

class PrintShiftPrinterCoroutine(
    private val data: PrintShiftDetailModel,
    private val model: CommonWebViewViewModel,
    private val orderCategories: List<String>,
    private val macAddress: String,
) {
    suspend operator fun invoke(printer: PrinterEntity) {

        // Fee V2 is decided from shift_info in the data, so every printer served by one instance
        // takes the same outer branch.
        if (data.shift_info.isFeeV2()) {

            // Within fee V2, bitmap printers use ShiftReportPrinter and others use
            // ShiftDetailPrinter.
            if (model.checkBitmapPrinter(printer)) {
                ShiftReportPrinter.printShiftDetail(
                    data,
                    orderCategories,
                    printerSn = printer.sn,
                    printerEntity = printer,
                    macAddress = macAddress,
                )
            } else {
                ShiftDetailPrinter.printShiftDetail(
                    data,
                    orderCategories,
                    printerSn = printer.sn,
                    printerEntity = printer,
                    macAddress = macAddress,
                )
            }
        } else {
            // When the shift is not fee V2, bitmap printers use ShiftPrinter and all others use
            // NonFeeV2ShiftDetailPrinter.
            if (model.checkBitmapPrinter(printer)) {
                ShiftPrinter.printShiftDetail(
                    data,
                    orderCategories,
                    printerSn = printer.sn,
                    printerEntity = printer,
                    macAddress = macAddress,
                )
            } else {
                NonFeeV2ShiftDetailPrinter.printShiftDetail(
                    data,
                    orderCategories,
                    printerSn = printer.sn,
                    printerEntity = printer,
                    macAddress = macAddress,
                )
            }
        }
    }
}
