/*
 * A link to one printer, as PrinterConnectionManager keeps it per printer serial: connect reports
 * through its callbacks (failure first), send queues a job's bytes, and status and isBusy tell
 * the screens and the print queue what the printer is doing.
 */
package printer

import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.model.PrintDataModel

interface PrinterConnection {
    fun connect(onFail: (Exception) -> Unit, connectSuc: () -> Unit)

    fun disconnect()

    fun send(data: PrintDataModel)

    fun isBusy(): Boolean

    fun status(): PrinterStatus
}
