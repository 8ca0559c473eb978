/*
 * Prints a short slip of named values (the socket's order-type change: meal number, new and
 * original order type, operator, change time) on each of the given receipt printers. The values
 * are asked for once, laid out as a title and one two-column row per entry in the map's order,
 * and printed through PrinterSyncRunner, which takes over the printer list first. A silent print
 * reports no failure; onComplete follows the last printer either way.
 */
package printing

import app.print.report.PrintRow
import app.print.report.PrinterSyncRunner
import com.fensaren.data.printer.template.GalneZaPrintRowType
import com.fensaren.export_db.entity.PrinterEntity

object ReceiptPrinterHelper {

    suspend fun print(
        triggerSource: String,
        printers: List<PrinterEntity>,
        isSilent: Boolean = false,
        onComplete: () -> Unit = {},
        data: suspend () -> Map<String, Any?>,
    ) {
        val rows = buildRows(triggerSource, data())
        PrinterSyncRunner.run(triggerSource, printers, notify = !isSilent, onFinish = onComplete) {
            PrinterSyncRunner.printRows(this, rows)
        }
    }

    /** The slip's title is the trigger source, each entry a row labelled by its key ("meal_number" -> "Meal number"). */
    internal fun buildRows(triggerSource: String, values: Map<String, Any?>): List<PrintRow> = buildList {
        add(PrintRow(GalneZaPrintRowType.Title, label(triggerSource), emphasized = true))
        add(PrintRow(GalneZaPrintRowType.Divider))
        values.forEach { (key, value) ->
            add(PrintRow(GalneZaPrintRowType.TwoColumns, label(key), value?.toString().orEmpty()))
        }
        add(PrintRow(GalneZaPrintRowType.Divider))
    }

    private fun label(key: String): String =
        key.replace('_', ' ').trim().replaceFirstChar { it.uppercaseChar() }
}

/** Prints the order-type change slip (meal number, new and original type, operator, time) on this printer. */
suspend fun PrinterEntity.printOrderTypeConvert(values: Map<String, Any?>) {
    PrinterSyncRunner.printRows(this, ReceiptPrinterHelper.buildRows("order_type_convert", values))
}
