/*
 * Runs a print job against the shop's printers: it first takes over the printer list just
 * fetched from the server (syncPrinters), then hands each of those printers to the job. Report
 * jobs (syncReport) print the shift settlement receipt rows of ShiftReceiptBuilder.
 */
package app.print.report

import app.print3.PrinterHelper
import app.printer2.PrinterService
import com.fensaren.data.change_schedule.model.ShiftPrintContentModel
import com.fensaren.data.printer.template.GalneZaPrintRowType
import com.fensaren.export_db.entity.PrinterEntity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import reporting.ErrorReporter
import kotlinx.coroutines.withContext
import kotlin.concurrent.withLock

object PrinterSyncRunner {

    /** The shop's printers as last synced from the server. */
    @Volatile
    var printers: List<PrinterEntity> = emptyList()
        private set

    /** Replaces the local printer list with [printers]; entities without a serial number are dropped. */
    fun syncPrinters(printers: List<PrinterEntity>) {
        this.printers = printers.filter { it.sn.isNotBlank() }
    }

    /**
     * Syncs [printers], then runs [block] once for every synced printer. [onFinish] is called
     * after the last printer, whether or not a job failed; with [notify] a failure is reported
     * to ErrorReporter under [triggerSource].
     */
    suspend fun run(
        triggerSource: String,
        printers: List<PrinterEntity>,
        notify: Boolean = false,
        onFinish: () -> Unit = {},
        block: suspend PrinterEntity.() -> Unit,
    ) {
        try {
            printEach(triggerSource, printers, notify, block)
        } finally {
            onFinish()
        }
    }

    /**
     * Syncs [mPrinters] and runs [block] on each of them. [onPrintSuccess] follows when every
     * printer printed; [onPrintFailed] when there was no printer or one of them failed.
     */
    suspend fun syncAndPrint(
        triggerSource: String,
        mPrinters: List<PrinterEntity>,
        onPrintSuccess: () -> Unit,
        onPrintFailed: () -> Unit,
        block: suspend PrinterEntity.() -> Unit,
    ) {
        if (printEach(triggerSource, mPrinters, notify = true, block)) onPrintSuccess() else onPrintFailed()
    }

    /**
     * Syncs [printers], asks [content] once for the shift receipt and prints its rows on each
     * printer. [onSuccess] follows when every printer printed, [onError] otherwise.
     */
    suspend fun syncReport(
        triggerSource: String,
        printers: List<PrinterEntity>,
        onSuccess: () -> Unit,
        onError: () -> Unit,
        content: suspend () -> ShiftPrintContentModel,
    ) {
        syncPrinters(printers)
        if (this.printers.isEmpty()) {
            onError()
            return
        }
        val rows = ShiftReceiptBuilder.buildReceiptRows(content())
        val printed = printEach(triggerSource, this.printers, notify = true) { printRows(this, rows) }
        if (printed) onSuccess() else onError()
    }

    /** Returns true when there was at least one printer and every one of them printed. */
    private suspend fun printEach(
        triggerSource: String,
        printers: List<PrinterEntity>,
        notify: Boolean,
        block: suspend PrinterEntity.() -> Unit,
    ): Boolean {
        syncPrinters(printers)
        val targets = this.printers
        if (targets.isEmpty()) return false
        var allPrinted = true
        for (printer in targets) {
            try {
                printer.block()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                allPrinted = false
                if (notify) {
                    ErrorReporter.report("PrinterSyncRunner", "$triggerSource.print_failed sn=${printer.sn} ${e.message.orEmpty()}")
                }
            }
        }
        return allPrinted
    }

    /**
     * Prints [rows] on [printer] as text while holding its device lock, then cuts the paper (the
     * web pages' shift and settlement reports on text printers print through it too).
     */
    suspend fun printRows(printer: PrinterEntity, rows: List<PrintRow>) = withContext(Dispatchers.IO) {
        val sn = printer.sn
        val brand = printer.printer_brand
        val mode = printer.printer_mode
        PrinterService.getDeviceLock(sn).withLock {
            rows.forEach { row ->
                when (row.type) {
                    GalneZaPrintRowType.Title -> PrinterHelper.printText(
                        row.left.orEmpty(), fontHeight = 1, align = "center", bold = row.emphasized,
                        deviceSn = sn, brand = brand, paperType = mode,
                    )
                    GalneZaPrintRowType.Section -> PrinterHelper.printText(
                        row.left.orEmpty(), bold = true, deviceSn = sn, brand = brand, paperType = mode,
                    )
                    GalneZaPrintRowType.Divider -> PrinterHelper.printSplitLine(
                        sn, PrinterHelper.getPaperWidth(printer), brand, mode, printer,
                    )
                    GalneZaPrintRowType.TwoColumns -> PrinterHelper.printTwoColumnRow(
                        row.left.orEmpty(), row.center.orEmpty(), bold = row.emphasized,
                        deviceSn = sn, printerEntity = printer,
                    )
                    GalneZaPrintRowType.ThreeColumns -> PrinterHelper.printThreeColumnRow(
                        row.left.orEmpty(), row.center.orEmpty(), row.right.orEmpty(),
                        sn, printer, bold = row.emphasized,
                    )
                }
            }
            // feedPaper feeds the paper past the tear bar and cuts it.
            PrinterHelper.feedPaper(sn, brand, mode)
        }
    }
}
