/*
 * Builds the same V4 report layout as a list of CommonPrintModel entries and hands the whole list
 * to a printer client in one call, instead of sending one command per line. buildReport takes the
 * device lock and adds the header, each list or table section and the print-time footer through
 * PrintModelBuilder. It then appends blank lines and a cut model before submitting. The private
 * section helpers only append to the list that buildReport owns, so nothing reaches the printer
 * until submitModels runs.
 */
package app.print.report

import app.print3.TemplatePrinter
import app.printer2.PrinterService
import app.format.TimezoneDateManager
import app.utils.ResourceHelper
import com.fensaren.data.printer.common_template.CommonPrintModel
import com.fensaren.data.printer.common_template.CommonPrintType
import com.fensaren.data.report.model.ReportPrintDataV4Model
import com.fensaren.data.report.model.ReportV4SectionModel
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_data.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ReportV4ModelBuilder {

    /**
     * One client instance, fetched when this object is first initialized, is shared by every job
     * submitted through submitModels.
     */
    private val formatter = TemplatePrinter.getInstance()

    /**
     * Matches the direct printer's list section: skipped when there are no rows, otherwise a bold
     * title, one two-column row per entry, a divider and one blank line.
     */
    private fun addListRows(models: MutableList<CommonPrintModel>, section: ReportV4SectionModel) {
        val rows = section.listRows()
        if (rows.isEmpty()) return
        PrintModelBuilder.addTextLine(models, section.title.orEmpty(), bold = true)
        rows.forEach {
            PrintModelBuilder.addTwoColumnRow(
                models = models,
                leftContentText = it.label.orEmpty(),
                rightContentText = it.value.orEmpty(),
                bold = it.strong == true
            )
        }
        PrintModelBuilder.addDivider(models)
        PrintModelBuilder.addSpacing(models)
    }

    /**
     * Skipped when there are no column headers; the headers go in as a plain row followed by a
     * divider, then the data rows, an optional bold summary row, a closing divider and a blank
     * line.
     */
    private fun addTable(models: MutableList<CommonPrintModel>, section: ReportV4SectionModel, printerEntity: PrinterEntity) {
        val columns = section.columns.orEmpty()
        if (columns.isEmpty()) return
        PrintModelBuilder.addTextLine(models, section.title.orEmpty(), bold = true)
        addTableRow(models, columns, false, printerEntity)
        PrintModelBuilder.addDivider(models)
        section.tableRows().forEach { row ->
            addTableRow(models, row, false, printerEntity)
        }
        section.summaryRow?.let { row ->
            addTableRow(models, row, true, printerEntity)
        }
        PrintModelBuilder.addDivider(models)
        PrintModelBuilder.addSpacing(models)
    }

    /**
     * Uses the same cell-count rules as the direct printer, except that three-column rows keep the
     * builder's default cell widths of 0 rather than fixed fractions; with print_width 0, a row
     * [name, qty, amount] keeps only name and amount.
     */
    private fun addTableRow(models: MutableList<CommonPrintModel>, row: List<String>, bold: Boolean, printerEntity: PrinterEntity) {
        when {
            row.size == 2 -> {
                PrintModelBuilder.addTwoColumnRow(
                    models = models,
                    leftContentText = row[0],
                    rightContentText = row[1],
                    bold = bold
                )
            }

            row.size >= 3 && printerEntity.print_width != 0 -> {
                PrintModelBuilder.addThreeColumnRow(
                    models = models,
                    leftContentText = row[0],
                    middleContentText = row[1],
                    rightContentText = row[2],
                    bold = bold
                )
            }

            row.size >= 3 -> {
                PrintModelBuilder.addTwoColumnRow(
                    models = models,
                    leftContentText = row[0],
                    rightContentText = row[2],
                    bold = bold
                )
            }

            else -> {
                PrintModelBuilder.addTextLine(models, row[0], bold = bold)
            }
        }
    }

    /**
     * Takes no lock itself; buildReport calls it while still holding the device lock.
     */
    fun submitModels(printerEntity: PrinterEntity, models: List<CommonPrintModel>) {
        formatter.printInBatches(printerEntity, models)
    }

    suspend fun buildReport(printerEntity: PrinterEntity, report: ReportPrintDataV4Model): Unit = withContext(Dispatchers.IO) {
        val lock = PrinterService.getDeviceLock(printerEntity.sn)
        try {
            lock.lock()
            val models = mutableListOf<CommonPrintModel>()
            PrintModelBuilder.addTextLine(models, report.title.orEmpty(), bold = true, align = "center")
            report.storeName?.takeIf { it.isNotEmpty() }?.let {
                PrintModelBuilder.addTextLine(models, "($it)", align = "center", bold = true)
            }
            PrintModelBuilder.addTextLine(models, report.dateRange.orEmpty(), align = "center")
            // Spacing, a divider and spacing separate the header from the first section.
            PrintModelBuilder.addSpacing(models)
            PrintModelBuilder.addDivider(models)
            PrintModelBuilder.addSpacing(models)
            report.sections?.forEach { section ->
                when (section.type) {
                    "list" -> addListRows(models, section)
                    "table" -> addTable(models, section, printerEntity)
                }
            }
            PrintModelBuilder.addTwoColumnRow(
                models = models,
                leftContentText = ResourceHelper.getString(R.string.print_print_time),
                rightContentText = TimezoneDateManager.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd HH:mm")
            )
            // Four blank lines follow the footer, so the cut model comes after them.
            PrintModelBuilder.addSpacing(models, 4)
            models.add(CommonPrintModel(type = CommonPrintType.Cut))
            // The list is submitted while the lock is still held, so a job waiting on the same
            // device lock cannot start before this one is sent.
            submitModels(printerEntity, models)
        } finally {
            // Unlocked in finally so that a failure while building or submitting still frees the
            // device for later jobs.
            lock.unlock()
        }
    }
}
