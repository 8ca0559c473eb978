/*
 * Contract for a printer link: connect reports its result through the error or success callback,
 * and the other calls query, print to, or close that link.
 */
package app.printer.tag2

import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.model.PrintDataModel

/**
 * Printer Connection Interface
 */
interface PrinterConnection {
    fun connect(onError: (Exception) -> Unit, onSuccess: () -> Unit)

    fun getStatus(): PrinterStatus

    fun print(printData: PrintDataModel)

    fun isConnected(): Boolean

    fun disconnect()
}
