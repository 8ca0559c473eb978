/*
 * Builds the handler delegates a printer connection uses, each from an optional callback, and the
 * receipt and cash drawer builders also take the printer model. The builders live in a companion
 * object, so PrinterConnectionBase calls them without an instance and casts each PrinterDelegate
 * result to its concrete handler type.
 */
package printer.session

import com.starmicronics.stario10.StarPrinterModel

import printer.model.CashDrawerCallback
import printer.model.ErrorCallback
import printer.model.ReceiptCallback
import printer.model.StatusCallback

internal abstract class PrinterHandlerFactory {
    companion object {
        fun createStatusMonitor(callback: StatusCallback?): PrinterDelegate? {
            return null
        }

        fun createErrorHandler(callback: ErrorCallback?): PrinterDelegate? {
            return null
        }

        fun createCashDrawerHandler(
            callback: CashDrawerCallback?,
            model: StarPrinterModel
        ): PrinterDelegate? {
            return null
        }

        fun createReceiptHandler(callback: ReceiptCallback?, model: StarPrinterModel): PrinterDelegate? {
            return null
        }
    }

}
