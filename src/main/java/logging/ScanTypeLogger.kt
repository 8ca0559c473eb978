package logging

import app.common.util.PadLogUtils

/**
 * Logs a scan that no scanner of the shop could take (PrinterHelper.startScan gave false for its
 * scan type), as an event log line with the scan type.
 */
object ScanTypeLogger {
    suspend fun log(scanType: String) {
        PadLogUtils.sendEventLog("scan_type_not_handled", mapOf("scan_type" to scanType))
    }
}
