/*
 * Stand-in for the StarIO10 SDK's handler of one kind of printer reply during a status-monitor
 * exchange (the SDK is not served by the registry this project builds from; the app's copy of the
 * monitor is printer.session.PrinterJobRunner): the commands it sends, whether it needs the
 * printer's status first, the status, and the replies received so far, answering true once it has
 * read all it waits for.
 */
package printer.session

import printer.model.PrinterInfo

interface PrinterDelegate {
    fun needsStatus(): Boolean

    fun commands(): List<Byte>

    fun onStatus(status: PrinterInfo)

    fun onReply(data: List<Byte>): Boolean
}

/** The handler of the printer's status. */
interface StatusMonitor : PrinterDelegate

/** The handler of the printer's error reports. */
interface ErrorHandler : PrinterDelegate

/** The handler of receipt (input-device) replies. */
interface ReceiptHandler : PrinterDelegate

/** The handler of the cash drawer's reports. */
interface CashDrawerHandler : PrinterDelegate
