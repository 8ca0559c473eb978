/*
 * Prints a V4 report straight to a physical printer, issuing one PrinterHelper command per
 * line in the order the lines appear on paper. printReport is the entry point: it takes the device
 * lock, prints a centered header, dispatches each section to the list or table printer, then
 * prints the print time and cuts the paper. Every command reads the serial number, brand and mode
 * from the same PrinterEntity, and the separator also reads print_width. Other jobs that take the
 * same device lock wait until this one has finished.
 */
package app.print.report

import app.print3.PrinterHelper
import app.printer2.PrinterService
import app.format.TimezoneDateManager
import app.utils.ResourceHelper
import com.fensaren.data.report.model.ReportPrintDataV4Model
import com.fensaren.data.report.model.ReportV4SectionModel
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_data.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ReportV4Printer {

    /**
     * Prints a titled block of label/value pairs; a row is bold only when its strong flag is true,
     * so false and null both print plain.
     */
    private fun printList(printerEntity: PrinterEntity, section: ReportV4SectionModel) {
        val rows = section.listRows()
        // A section with no rows prints nothing at all, not even its title.
        if (rows.isEmpty()) return
        PrinterHelper.printText(
            content = section.title.orEmpty(),
            fontHeight = 1,
            align = "left",
            bold = true,
            deviceSn = printerEntity.sn,
            brand = printerEntity.printer_brand,
            paperType = printerEntity.printer_mode
        )
        rows.forEach {
            PrinterHelper.printTwoColumnRow(
                left = it.label.orEmpty(),
                right = it.value.orEmpty(),
                bold = it.strong == true,
                deviceSn = printerEntity.sn,
                printerEntity = printerEntity
            )
        }
        // The block closes with a separator and then a single-space text line that acts as a blank
        // line before the next section.
        feedPaper(printerEntity)
        PrinterHelper.printText(
            content = " ",
            deviceSn = printerEntity.sn,
            brand = printerEntity.printer_brand,
            paperType = printerEntity.printer_mode
        )
    }

    /**
     * Prints a titled table: the column headers as an ordinary row, a separator, each data row, an
     * optional bold summary row, then a closing separator and blank line.
     */
    private fun printTable(printerEntity: PrinterEntity, section: ReportV4SectionModel) {
        val columns = section.columns.orEmpty()
        // The header row gates the section: with no columns the whole table is skipped, even if it
        // has data rows.
        if (columns.isEmpty()) return
        PrinterHelper.printText(
            content = section.title.orEmpty(),
            fontHeight = 1,
            align = "left",
            bold = true,
            deviceSn = printerEntity.sn,
            brand = printerEntity.printer_brand,
            paperType = printerEntity.printer_mode
        )
        printRow(printerEntity, columns, false)
        feedPaper(printerEntity)
        section.tableRows().forEach { row ->
            printRow(printerEntity, row, false)
        }
        section.summaryRow?.let { row ->
            printRow(printerEntity, row, true)
        }
        feedPaper(printerEntity)
        PrinterHelper.printText(
            content = " ",
            deviceSn = printerEntity.sn,
            brand = printerEntity.printer_brand,
            paperType = printerEntity.printer_mode
        )
    }

    /**
     * Chooses a layout by cell count. For example, a row [name, qty, amount] prints as three
     * columns when print_width is nonzero, but when print_width is 0 it prints only name and
     * amount, dropping the middle cell. Cells past the third are never printed.
     */
    private fun printRow(printerEntity: PrinterEntity, row: List<String>, bold: Boolean) {
        when {
            row.size == 2 -> {
                PrinterHelper.printTwoColumnRow(
                    left = row[0],
                    right = row[1],
                    bold = bold,
                    deviceSn = printerEntity.sn,
                    printerEntity = printerEntity
                )
            }

            // The three fractions sum to 1.0, giving the left cell half the line, the middle cell
            // 0.16 and the right cell 0.34.
            row.size >= 3 && printerEntity.print_width != 0 -> {
                PrinterHelper.printItemWithWrap(
                    name = row[0],
                    num = row[1],
                    price = row[2],
                    ratioA = 0.5,
                    ratioB = 0.16,
                    ratioC = 0.34,
                    bold = bold,
                    deviceSn = printerEntity.sn,
                    printerEntity = printerEntity
                )
            }

            row.size >= 3 -> {
                PrinterHelper.printTwoColumnRow(
                    left = row[0],
                    right = row[2],
                    bold = bold,
                    deviceSn = printerEntity.sn,
                    printerEntity = printerEntity
                )
            }

            else -> {
                // A single-cell row prints as a plain text line; this branch expects the row to
                // hold at least one cell.
                PrinterHelper.printText(
                    content = row[0],
                    bold = bold,
                    deviceSn = printerEntity.sn,
                    brand = printerEntity.printer_brand,
                    paperType = printerEntity.printer_mode
                )
            }
        }
    }

    /**
     * Prints a separator line, passing print_width along with the device fields; it is used
     * between the header, the sections and the parts of a table.
     */
    private fun feedPaper(printerEntity: PrinterEntity) {
        PrinterHelper.printSplitLine(
            deviceSn = printerEntity.sn,
            page_width = printerEntity.print_width,
            brand = printerEntity.printer_brand,
            paperType = printerEntity.printer_mode,
            printerEntity = printerEntity
        )
    }

    /**
     * Every command in the job runs inside this withContext block, and the function returns only
     * after the paper cut has been issued.
     */
    suspend fun printReport(printerEntity: PrinterEntity, report: ReportPrintDataV4Model): Unit = withContext(Dispatchers.IO) {
        // The lock is looked up by the printer's serial number, so jobs for the same device share
        // it.
        val lock = PrinterService.getDeviceLock(printerEntity.sn)
        try {
            lock.lock()
            PrinterHelper.printText(
                content = report.title.orEmpty(),
                fontHeight = 1,
                bold = true,
                align = "center",
                deviceSn = printerEntity.sn,
                brand = printerEntity.printer_brand,
                paperType = printerEntity.printer_mode
            )
            // The store name line prints only when the name is non-null and non-empty, wrapped in
            // parentheses: a name Downtown prints as (Downtown).
            report.storeName?.takeIf { it.isNotEmpty() }?.let {
                PrinterHelper.printText(
                    content = "($it)",
                    fontHeight = 1,
                    bold = true,
                    align = "center",
                    deviceSn = printerEntity.sn,
                    brand = printerEntity.printer_brand,
                    paperType = printerEntity.printer_mode
                )
            }
            PrinterHelper.printText(
                content = report.dateRange.orEmpty(),
                align = "center",
                deviceSn = printerEntity.sn,
                brand = printerEntity.printer_brand,
                paperType = printerEntity.printer_mode
            )
            // A single-space line, a separator and another single-space line set the header apart
            // from the first section.
            PrinterHelper.printText(
                content = " ",
                deviceSn = printerEntity.sn,
                brand = printerEntity.printer_brand,
                paperType = printerEntity.printer_mode
            )
            feedPaper(printerEntity)
            PrinterHelper.printText(
                content = " ",
                deviceSn = printerEntity.sn,
                brand = printerEntity.printer_brand,
                paperType = printerEntity.printer_mode
            )
            // A null section list, and sections whose type is neither list nor table, are skipped
            // without printing anything.
            report.sections?.forEach { section ->
                when (section.type) {
                    "list" -> printList(printerEntity, section)
                    "table" -> printTable(printerEntity, section)
                }
            }
            // The footer time is read when the footer prints, not when the job starts, so a long
            // job shows its finishing minute.
            PrinterHelper.printTwoColumnRow(
                left = ResourceHelper.getString(R.string.print_print_time),
                right = TimezoneDateManager.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"),
                deviceSn = printerEntity.sn,
                printerEntity = printerEntity
            )
            // The cut is the last command, so it always follows the footer.
            PrinterHelper.feedPaper(
                deviceSn = printerEntity.sn,
                brand = printerEntity.printer_brand,
                paperType = printerEntity.printer_mode
            )
        } finally {
            // Released in finally so a print command that throws does not leave the device locked
            // for later jobs.
            lock.unlock()
        }
    }
}
