package com.fensaren.module_webview.view_model

import app.print.report.GalneZaPrinter
import app.print.report.PrintModelBuilder
import app.print.report.PrintRow
import app.print.report.ShiftReceiptBuilder
import app.print3.TemplatePrinter
import app.printer2.PrinterService
import com.fensaren.data.change_schedule.model.GalneZaPrintContentModel
import com.fensaren.data.change_schedule.model.ShiftPrintContentModel
import com.fensaren.data.printer.common_template.CommonPrintModel
import com.fensaren.data.printer.common_template.CommonPrintType
import com.fensaren.data.printer.template.GalneZaPrintRowType
import com.fensaren.export_db.entity.PrinterEntity
import kotlin.concurrent.withLock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Prints the shift and shift-settlement reports as a picture, for printers that can't print the
 * text as it is (a bitmap-mode printer, or Hebrew on a universal printer): the report rows that
 * GalneZaPrinter and ShiftReceiptBuilder build become print lines, which TemplatePrinter draws
 * into an image for the printer.
 */
object BitmapShiftPrinter {

    /** The settlement report; [includeFunding] adds the card cost and funding rows. */
    suspend fun printGalneZaAsBitmap(
        data: GalneZaPrintContentModel,
        deviceSn: String,
        printerEntity: PrinterEntity,
        includeFunding: Boolean,
    ) = printRows(GalneZaPrinter.buildRows(data, includeFunding = includeFunding), deviceSn, printerEntity)

    suspend fun printShiftAsBitmap(
        data: ShiftPrintContentModel,
        deviceSn: String,
        printerEntity: PrinterEntity,
    ) = printRows(ShiftReceiptBuilder.buildReceiptRows(data), deviceSn, printerEntity)

    private suspend fun printRows(rows: List<PrintRow>, deviceSn: String, printerEntity: PrinterEntity) {
        // The device lock keeps another job's lines off the printer until the report is out; it
        // blocks, so the job runs on the IO dispatcher.
        withContext(Dispatchers.IO) {
            PrinterService.getDeviceLock(deviceSn).withLock {
                val models = mutableListOf<CommonPrintModel>()
                for (row in rows) {
                    when (row.type) {
                        GalneZaPrintRowType.Title ->
                            PrintModelBuilder.addTextLine(models, row.left.orEmpty(), align = "center", bold = true)
                        GalneZaPrintRowType.Section ->
                            PrintModelBuilder.addTextLine(models, row.left.orEmpty(), bold = true)
                        GalneZaPrintRowType.Divider ->
                            PrintModelBuilder.addDivider(models)
                        GalneZaPrintRowType.TwoColumns ->
                            PrintModelBuilder.addTwoColumnRow(
                                models,
                                leftContentText = row.left.orEmpty(),
                                rightContentText = row.center.orEmpty(),
                            )
                        GalneZaPrintRowType.ThreeColumns ->
                            PrintModelBuilder.addThreeColumnRow(
                                models,
                                leftContentText = row.left.orEmpty(),
                                rightContentText = row.right.orEmpty(),
                                middleContentText = row.center.orEmpty(),
                            )
                    }
                }
                // Paper is fed past the tear bar before the cut.
                PrintModelBuilder.addSpacing(models, 4)
                models.add(CommonPrintModel(type = CommonPrintType.Cut))
                TemplatePrinter.getInstance().printInBatches(printerEntity, models)
            }
        }
    }
}
