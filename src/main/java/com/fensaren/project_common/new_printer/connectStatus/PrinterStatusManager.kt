/*
 * The app-wide record of each printer's connection state, keyed by the printer's serial. The
 * connection code writes a serial's state as it connects, succeeds or fails; screens read the map
 * while composing, so it is a snapshot map and a change redraws them. Also keeps each printer's
 * retry setting and the printer holding the earliest waiting print job, keyed by that job's status.
 */
package com.fensaren.project_common.new_printer.connectStatus

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.model.PrinterInfoPair
import java.util.concurrent.ConcurrentHashMap

class PrinterStatusManager private constructor() {

    /** Connection state by printer serial; a serial with no entry has not been connected yet. */
    val statusMap: SnapshotStateMap<String, PrinterStatus> = mutableStateMapOf()

    /** Whether failed jobs of a printer are retried, by printer serial. */
    val printerRetryMap = ConcurrentHashMap<String, Boolean>()

    /** The printer of the earliest waiting (non-label) job, under that job's printWorkStatus. */
    val currentEarliestPrintParam: SnapshotStateMap<Int?, List<PrinterInfoPair>> = mutableStateMapOf()

    /** Forgets a deleted printer: its state and retry setting. */
    fun removePrinterClient(sn: String) {
        statusMap.remove(sn)
        printerRetryMap.remove(sn)
    }

    companion object {
        @get:JvmName("sharedInstance")
        val instance: PrinterStatusManager by lazy { PrinterStatusManager() }

        fun getInstance(): PrinterStatusManager = instance
    }
}
