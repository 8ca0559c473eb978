/*
 * Prints an order's receipt on this device's own printers: the printers whose order (receipt)
 * settings hold the paper type of the scene (customer_dine_in, customer_take_away, ...) each get
 * the content once. With no such printer onNoPrinter runs; a printer that fails (throws) makes
 * onPrintFailed run once, and the other printers still print.
 */
package printing

import app.print3.PrinterHelper
import com.fensaren.export_db.entity.PrinterEntity

object LocalPrintHelper {

    /** The customer receipt's paper type for an order of [orderType]. */
    fun getPrintScene(orderType: String): String =
        PrinterHelper.instance.toCustomerOrderType(orderType)

    /** The printers whose receipt settings print [scene] with at least one copy. */
    fun printersFor(scene: String, printers: List<PrinterEntity>): List<PrinterEntity> =
        printers.filter { printer ->
            printer.print_setting.order_setting_list.orEmpty().any { setting ->
                setting.receipt_setting.orEmpty().any { it.paper_type == scene && it.count > 0 }
            }
        }

    suspend fun print(
        scene: String,
        printers: List<PrinterEntity>,
        onNoPrinter: () -> Unit,
        onPrintFailed: () -> Unit,
        printContent: suspend (PrinterEntity) -> Unit,
    ) {
        val targets = printersFor(scene, printers)
        if (targets.isEmpty()) {
            onNoPrinter()
            return
        }
        var failed = false
        for (printer in targets) {
            try {
                printContent(printer)
            } catch (e: Exception) {
                e.printStackTrace()
                failed = true
            }
        }
        if (failed) onPrintFailed()
    }
}
