/*
 * The app-wide record of each printer's connection state, keyed by the printer's serial. The
 * connection code writes a serial's state as it connects, succeeds or fails; screens read the map
 * while composing, so it is a snapshot map and a change redraws them. Also keeps each printer's
 * retry setting and the printer holding the earliest waiting print job, keyed by that job's status,
 * and the state of each print task that the print service has handed to a printer, by task id;
 * every task change is also sent on taskFlow for the print work list to follow.
 */
package com.fensaren.project_common.new_printer.connectStatus

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.model.PrinterInfoPair
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import java.util.concurrent.ConcurrentHashMap

class PrinterStatusManager private constructor() {

    /** Connection state by printer serial; a serial with no entry has not been connected yet. */
    val statusMap: SnapshotStateMap<String, PrinterStatus> = mutableStateMapOf()

    /** The printers whose connection is lost (status disconnected), by printer serial. */
    fun offlinePrinters(): Map<String, PrinterStatus> = statusMap.filterValues { it == PrinterStatus.disconnected }

    /** Whether failed jobs of a printer are retried, by printer serial. */
    val printerRetryMap = ConcurrentHashMap<String, Boolean>()

    /** Each connected printer's name, by printer serial, as the status service last loaded it. */
    val printerNames = ConcurrentHashMap<String, String>()

    /** The printer of the earliest waiting (non-label) job, under that job's printWorkStatus. */
    val currentEarliestPrintParam: SnapshotStateMap<Int?, List<PrinterInfoPair>> = mutableStateMapOf()

    /** Each known print task's printer and state, by task id. */
    val taskMap = ConcurrentHashMap<String, PrintTask>()

    private val taskEvents = MutableSharedFlow<PrintTask>(extraBufferCapacity = 64)

    /** Every change of a task, as it is recorded. */
    fun taskFlow(): SharedFlow<PrintTask> = taskEvents.asSharedFlow()

    /** When each printer last took a print job (bytes written or printed), by printer serial. */
    private val lastSeen = ConcurrentHashMap<String, Long>()

    /** The time (epoch millis) each printer last took a print job, by printer serial. */
    fun lastSeenTimes(): Map<String, Long> = lastSeen

    private fun recordTask(taskId: String?, printSn: String, state: PrintTaskState) {
        if (state == PrintTaskState.printed) lastSeen[printSn] = System.currentTimeMillis()
        if (taskId.isNullOrEmpty()) return
        val task = PrintTask(taskId, printSn, state)
        taskMap[taskId] = task
        taskEvents.tryEmit(task)
    }

    /** The task is being printed on the printer printSn. */
    fun updatePrintingStatus(taskId: String?, printSn: String) {
        recordTask(taskId, printSn, PrintTaskState.printing)
    }

    /** The task's result on printSn: printed when success, else not (yet) printed. */
    fun updatePrintResult(taskId: String?, success: Boolean, printSn: String) {
        recordTask(taskId, printSn, if (success) PrintTaskState.printed else PrintTaskState.failed)
    }

    /** The task's bytes were written to the printer printSn. */
    fun updateTask(taskId: String?, printSn: String) {
        recordTask(taskId, printSn, PrintTaskState.printed)
    }

    /** Forgets a task whose write failed, so it counts as never handed to a printer. */
    fun removeTask(taskId: String?) {
        if (taskId.isNullOrEmpty()) return
        taskMap.remove(taskId)
    }

    /** Forgets a deleted printer: its state, retry setting and name. */
    fun removePrinterClient(sn: String) {
        statusMap.remove(sn)
        lastSeen.remove(sn)
        printerRetryMap.remove(sn)
        printerNames.remove(sn)
    }

    companion object {
        @get:JvmName("sharedInstance")
        val instance: PrinterStatusManager by lazy { PrinterStatusManager() }

        fun getInstance(): PrinterStatusManager = instance
    }
}

/** The states a print task goes through once the print service has it. */
enum class PrintTaskState { printing, printed, failed }

/** One print task: its id, the printer serial it went to and its state there. */
data class PrintTask(val taskId: String, val printSn: String, val state: PrintTaskState)
