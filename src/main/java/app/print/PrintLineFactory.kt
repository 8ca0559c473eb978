/*
 * The receipt-template engine: turns a shop's receipt template (NewReceiptTemplateModel) and the
 * print content into print lines (CommonPrintModel) and prints them on one printer through
 * PrinterService.printModels, once per copy. Also makes the blank lines that the report printers
 * put before a cut.
 */
package app.print

import app.printer2.PrinterService
import com.fensaren.data.printer.common_template.CommonPrintModel
import com.fensaren.data.printer.common_template.CommonPrintType
import com.fensaren.data.printer.model.NewReceiptTemplateModel
import com.fensaren.data.printer.model.TemplateRow
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import reporting.ErrorReporter

object PrintLineFactory {

    private val placeholder = Regex("\\{([^{}]+)\\}")

    /** count lines holding a single space, so each one feeds the paper by one line. */
    fun createBlankLines(count: Int): List<CommonPrintModel> {
        return List(count.coerceAtLeast(0)) { CommonPrintModel(content = " ") }
    }

    /**
     * Prints one receipt per entry of printDataModels (one receipt when it is empty), each
     * printCopies times. An entry's values are looked up first, then otherOrders; productName, when
     * given, fills `{product_name}`. With no template or no printer nothing is printed. The kitchen
     * note is added after the rows, before the last cut, when the kitchen setting shows it.
     */
    fun parseAndPrint(
        printerRepository: PrinterRepository,
        printCopies: Int,
        otherOrders: Map<String, Any?>,
        templateModel: NewReceiptTemplateModel?,
        printer: PrinterEntity?,
        kitchenSetting: KitchenSetting?,
        printDataModels: List<Map<String, Any?>> = emptyList(),
        productName: String = "",
        shopId: String = "",
        orderId: String = "",
        subOrderId: String = "",
        taskId: String? = null,
        receiptType: String = "",
        addPrintWorkTime: Long? = 0L,
        is_delivery: Boolean = false,
        isThirdDelivery: Boolean = false,
    ) {
        val log = mutableMapOf<String, Any?>(
            "func" to "PrintLineFactory.parseAndPrint",
            "shopId" to shopId,
            "orderId" to orderId,
            "receiptType" to receiptType,
            "taskId" to taskId,
            "isDelivery" to is_delivery,
            "isThirdDelivery" to isThirdDelivery,
        )
        if (templateModel == null || printer == null) {
            log["phase"] = printerRepository.parseStageMessages[99] + "no template or printer"
            ErrorReporter.report("print", log)
            return
        }
        log["phase"] = printerRepository.parseStageMessages[6]
        ErrorReporter.report("print", log)

        val entries = printDataModels.ifEmpty { listOf(emptyMap()) }
        val copies = printCopies.coerceAtLeast(1)
        entries.forEachIndexed { entryIndex, entry ->
            val values = HashMap<String, Any?>(otherOrders)
            values.putAll(entry)
            if (productName.isNotEmpty()) values["product_name"] = productName

            val models = mutableListOf<CommonPrintModel>()
            templateModel.rows.forEach { addRow(models, it, values) }
            if (kitchenSetting != null && kitchenSetting.note_show_enable && kitchenSetting.note_content.isNotBlank()) {
                val note = CommonPrintModel(content = kitchenSetting.note_content)
                val cutIndex = models.indexOfLast { it.type == CommonPrintType.Cut }
                if (cutIndex >= 0) models.add(cutIndex, note) else models.add(note)
            }
            if (models.none { it.type == CommonPrintType.Cut }) {
                models.addAll(createBlankLines(4))
                models.add(CommonPrintModel(type = CommonPrintType.Cut))
            }

            for (copy in 0 until copies) {
                // Each receipt gets its own task id when one call prints several: "T1" gives
                // "T1_0", "T1_1", ... and a single receipt keeps "T1".
                val receiptIndex = entryIndex * copies + copy
                val receiptTaskId = when {
                    taskId.isNullOrEmpty() -> ""
                    entries.size * copies > 1 -> "${taskId}_$receiptIndex"
                    else -> taskId
                }
                PrinterService.printModels(
                    models,
                    printer.sn,
                    printer.printer_brand,
                    printer.print_width,
                    printer.printer_type,
                    shopId,
                    orderId,
                    subOrderId,
                    receiptTaskId,
                    addPrintWorkTime,
                    printerResolution = printer.printerResolution ?: "180dpi",
                    blankSize = if (printer.isResolutionManually == true) printer.manuallyWidth ?: 0 else 0,
                )
            }
        }
        log["phase"] = printerRepository.parseStageMessages[100]
        ErrorReporter.report("print", log)
    }

    private fun addRow(models: MutableList<CommonPrintModel>, row: TemplateRow, values: Map<String, Any?>) {
        val bound = if (row.data_key.isEmpty()) null else lookup(values, row.data_key)
        if (row.type == "list") {
            // Each item's own values come first; the outer values stay visible to its rows.
            (bound as? List<*>)?.forEach { item ->
                val itemValues = HashMap<String, Any?>(values)
                (item as? Map<*, *>)?.forEach { (k, v) -> itemValues[k.toString()] = v }
                row.rows.forEach { addRow(models, it, itemValues) }
            }
            return
        }
        if (row.data_key.isNotEmpty() && isEmptyValue(bound)) return
        when (row.type) {
            "columns" -> models.add(
                CommonPrintModel(
                    type = CommonPrintType.Tests,
                    models = row.columns.map { textModel(it, values) }.toMutableList(),
                )
            )
            "qr_code" -> models.add(CommonPrintModel(type = CommonPrintType.QRCode, content = fill(row.content, values), align = row.align))
            "image" -> models.add(CommonPrintModel(type = CommonPrintType.Image, content = fill(row.content, values), align = row.align))
            "blank" -> models.addAll(createBlankLines(1))
            "cut" -> models.add(CommonPrintModel(type = CommonPrintType.Cut))
            else -> models.add(textModel(row, values))
        }
    }

    private fun textModel(row: TemplateRow, values: Map<String, Any?>): CommonPrintModel {
        return CommonPrintModel(
            content = fill(row.content, values),
            align = row.align,
            bold = row.bold,
            scaleWidth = row.scale_width,
            scaleHeight = row.scale_height,
            rowWeight = row.weight,
        )
    }

    /** Replaces each `{key}` by its value; a `new_print_` label reads in the app's language. */
    private fun fill(text: String, values: Map<String, Any?>): String {
        return placeholder.replace(text) { match ->
            val key = match.groupValues[1].trim()
            if (key.startsWith("new_print_")) key.resolvePrintLabel() else format(lookup(values, key))
        }
    }

    /** Reads a dotted key ("customer.name") through nested maps. */
    private fun lookup(values: Map<String, Any?>, key: String): Any? {
        if (values.containsKey(key)) return values[key]
        var current: Any? = values
        for (part in key.split('.')) {
            current = (current as? Map<*, *>)?.get(part) ?: return null
        }
        return current
    }

    private fun format(value: Any?): String {
        return when (value) {
            null -> ""
            // JSON numbers arrive as doubles: whole ones print without ".0".
            is Double -> if (value % 1.0 == 0.0) value.toLong().toString() else value.toString()
            is String -> if (value.startsWith("new_print_")) value.resolvePrintLabel() else value
            else -> value.toString()
        }
    }

    private fun isEmptyValue(value: Any?): Boolean {
        return when (value) {
            null -> true
            is String -> value.isEmpty()
            is Collection<*> -> value.isEmpty()
            is Map<*, *> -> value.isEmpty()
            else -> false
        }
    }
}
