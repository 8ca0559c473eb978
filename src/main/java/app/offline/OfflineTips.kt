package app.offline

import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager

/**
 * The printer-offline tip of the home page (PrintOffLineWidget): shown while some printer's
 * connection is lost. Reads the status map, so a composable calling it redraws when that changes.
 */
object OfflineTips {
    fun isEnabled(): Boolean = PrinterStatusManager.getInstance().offlinePrinters().isNotEmpty()
}
