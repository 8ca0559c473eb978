/*
 * Manages one tag printer's connection and its print queue. print() adds a job to printQueue and
 * starts a coroutine on a single-thread dispatcher. That coroutine connects, either by restarting
 * the session or by opening a bluetooth, USB or LAN connection, and then drains the queue. Each
 * job passes through the one-slot pendingQueue, where writeNextTask formats it with
 * ReceiptFormatter, records it in submittedTasks, reports completion and frees the slot. Status
 * changes go through setStatus, which also notifies PrinterStatusManager.
 */
package app.printer.tag2

import android.content.Context
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.LogUtils
import com.fensaren.project_common.new_printer.PrinterConnectType
import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import com.fensaren.project_common.new_printer.exception.PrinterException
import com.fensaren.project_common.new_printer.model.PrintDataModel
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import com.fensaren.project_common.new_printer.model.DalneLorDataModel
import io.ConnectionFactory
import io.DeviceConnection
import io.PrinterSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.internal.Util
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class NewTagPrint(val printer: PrinterInfoModel) : PrinterConnection {
    private var session: PrinterSession? = null
    private var connection: DeviceConnection? = null
    /**
     * connectId and connectInfo are written only when openConnection succeeds, holding the
     * transport code and the address.
     */
    private var connectId: Int? = null
    private var connectInfo: String? = null
    private var job: Job? = null
    /**
     * print() resets this to 0 and retryConnect increments it; once it passes maxRetries,
     * reconnect attempts stop.
     */
    private var retryCount = 0
    @Volatile
    var currentStatus: PrinterStatus = PrinterStatus.disconnected
        private set
    private val statusManager = PrinterStatusManager.get()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Capacity 1: this holds the one job being written. drainQueue's offer waits up to 10 s for
     * the slot to free.
     */
    private val pendingQueue = ArrayBlockingQueue<PrintDataModel>(1)
    private val printQueue = CopyOnWriteArrayList<PrintDataModel>()
    /**
     * Keyed by System.currentTimeMillis at submission, so two submissions in the same millisecond
     * share a key and the later one replaces the earlier.
     */
    private val submittedTasks = ConcurrentHashMap<Long, PrintDataModel>()
    /**
     * A single thread named after the printer sn, so the connect and drain steps launched by
     * startPrint run one at a time.
     */
    private val dispatcher = Executors.newFixedThreadPool(1, Util.threadFactory(printer.sn, false)).asCoroutineDispatcher()
    private val lock = Mutex()
    private val maxRetries = 3

    init {
        // Every minute, drop submission records older than two minutes once all queues are idle.
        scope.launch {
            while (true) {
                if (submittedTasks.isNotEmpty() && printQueue.isEmpty() && pendingQueue.isEmpty()) {
                    val now = System.currentTimeMillis()
                    // Example: a record 150000 ms old is past the 120000 ms limit and removed; one
                    // 90000 ms old is kept until a later pass.
                    submittedTasks.keys.filter { now - it > 60000 * 2}.forEach { submittedTasks.remove(it) }
                }
                delay(60_000)
            }
        }
    }

    override val status: PrinterStatus
        get() = currentStatus

    override fun isConnected(): Boolean {
        return currentStatus == PrinterStatus.connected
    }

    override fun print(data: PrintDataModel) {
        LogUtils.e("tag printer ---- ${data.printerTaskId}")
        printQueue.add(data)
        // Drops any copy of the job already held in pendingQueue, so the in-flight job is not
        // queued again.
        if (pendingQueue.isNotEmpty() && printQueue.containsAll(pendingQueue)) {
            printQueue.removeAll(pendingQueue)
        }
        retryCount = 0
        startPrint()
    }

    override fun connect(onFail: (e: Exception) -> Unit, onSuccess: () -> Unit) {
        scope.launch {
            // Unlocked fast path. The state is checked again under the lock, so callers that
            // waited while another caller connected just succeed.
            if (currentStatus == PrinterStatus.connected) {
                onSuccess()
                setStatus(PrinterStatus.connected)
            } else {
                lock.withLock {
                    when(currentStatus) {
                         PrinterStatus.connected -> {
                             onSuccess()
                             LogUtils.e("tag printer ---- connected")
                             setStatus(PrinterStatus.connected)
                         }
                        else -> {
                            // Calls the timeout overload with 0. A failure goes to retryConnect,
                            // which receives the caller's onFail only to pass it along.
                            connect(
                                0L,
                                onSuccess = {
                                    setStatus(PrinterStatus.connected)
                                    onSuccess()
                                    LogUtils.e("tag printer ---- connect")
                                },
                                onFail = {
                                    retryConnect(onFail, onSuccess)
                                })
                        }
                    }
                }
            }
        }
    }

    /**
     * Each attempt waits 3 s and calls connect again, which on failure comes back here. The fourth
     * increment passes maxRetries (3) and ends the chain without calling onFail.
     */
    private fun retryConnect(onFail: (e: Exception) -> Unit, onSuccess: () -> Unit) {
        scope.launch {
            retryCount++;
            if(retryCount> maxRetries){
                return@launch
            }
            delay(3000L)
            connect(onFail) {
                setStatus(PrinterStatus.connected)
                onSuccess()
            }
        }
    }

    /**
     * A failure while closing is swallowed, so the fields and status are always reset. Cancelling
     * job stops the latest startPrint coroutine.
     */
    override fun disconnect() {
        try {
            connection?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        connection = null
        session = null
        setStatus(PrinterStatus.disconnected)
        job?.cancel()
    }

    /**
     * Only jobs with a non-empty printerTaskId are recorded. drainQueue checks these values to
     * skip jobs already sent.
     */
    private fun recordSubmission(model: PrintDataModel) {
        model.printerTaskId?.let {
            if (it.isNotEmpty()) {
                submittedTasks[System.currentTimeMillis()] = model
            }
        }
    }

    override fun connect(timeout: Long, onSuccess: () -> Unit, onFail: (e: Exception) -> Unit) {
        try {
            var type = 0
            var address = ""
            val sn = printer.sn
            // Maps the connect type to the code passed to ConnectionFactory.create. Bluetooth (2)
            // and LAN (3) use sn as the address. USB (1) parses a vendor and product id from sn
            // and uses the matching device's name. Other types leave the address empty, which
            // fails below.
            when (printer.connectType) {
                PrinterConnectType.bluetooth -> {
                    type = 2
                    address = sn
                }
                PrinterConnectType.usb -> {
                    type = 1
                    val (vendorId,productId) = parseVidPid(sn)
                    val finder = UsbDeviceFinder()
                    val device = finder.findDevice(vendorId,productId)
                    if(device!=null){
                        address = device.deviceName
                    }
                }
                PrinterConnectType.lan -> {
                    type = 3
                    address = sn
                }
                else -> {

                }
            }
            if (address.isBlank()) {
                onFail(PrinterException("Printer sn cant not be blank"))
            } else {
                // An existing session is restarted first. A nonzero result in its callback counts
                // as connected; zero falls back to opening a fresh connection.
                if (session != null) {
                    session?.start {
                        if (it != 0) {
                            onSuccess()
                        } else {
                            openConnection(Utils.getApp(), type, address, onSuccess, onFail)
                        }
                    }
                } else {
                    openConnection(Utils.getApp(), type, address, onSuccess, onFail)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            onFail(e)
        }
    }

    private fun openConnection(
        context: Context,
        type: Int,
        sn: String,
        onSuccess: (() -> Unit)? = null,
        onFail: ((e: Exception) -> Unit)? = null
    ) {
        try {
            ConnectionFactory.init(context)
            try {
                // Any previous connection is closed before being replaced, and errors from closing
                // it are ignored.
                connection?.close()
            } catch (_: Exception) {
            }
            connection = ConnectionFactory.create(type)
            // Callback id 0 wraps the new connection in a session and stores the address and type.
            // Ids 3, 4 and -1 reset state and report failure, and other ids are ignored.
            // Exceptions from onSuccess are swallowed inside the callback.
            connection?.open(sn) { id, tip, s ->
                when (id) {
                    0 -> {
                        session = PrinterSession(connection)
                        connectInfo = sn
                        connectId = type
                        try {
                            onSuccess?.invoke()
                        } catch (_: Exception) {

                        }
                    }

                    3, 4, -1 -> {
                        LogUtils.e("tag printer ---- onFail")
                        disconnect()
                        onFail?.invoke(PrinterException("Connect fail"))
                    }

                    else -> {

                    }
                }
            }
        } catch (e: Exception) {
            // The connection is reset here and onFail is invoked.
            disconnect()
            onFail?.invoke(e)
        }
    }

    private fun setStatus(p: PrinterStatus) {
        currentStatus = p
        notifyStatus(printer, p)
    }

    private fun writeNextTask() {
        try {
            // first() throws on an empty queue, which lands in the catch below like any other
            // write error.
            val data = pendingQueue.first()
            val createFrom = data.customData
            // Only DalneLorDataModel payloads with a live session are printed. Anything else
            // stays in pendingQueue.
            if (createFrom != null && createFrom is DalneLorDataModel) {
                val printSession = session
                if(printSession!=null){
                    ReceiptFormatter.printTicket(printSession, createFrom) {
                        recordSubmission(data)
                        var completeTaskId = data.printerTaskId
                        // Keeps the part before the first underscore; for example "123_2" is
                        // reported as "123".
                        if (completeTaskId != null && completeTaskId.indexOf("_")>=0){
                            completeTaskId = completeTaskId.substring(0, completeTaskId.indexOf("_"))
                        }
                        LogUtils.e("tag printer ----completeTaskId= $completeTaskId")
                        reportTaskComplete(completeTaskId, printer.sn)
                        // The slot is cleared only in the completion callback, so drainQueue's
                        // next offer waits until this job has been written.
                        pendingQueue.clear()
                    }
                }
            }
        } catch (e: Exception) {
            // After a write error, the printer disconnects, waits 3 s and reconnects only if a job
            // is still pending, then resubmits it through retryLastTask.
            disconnect()
            scope.launch {
                delay(3000)
                if(pendingQueue.isNotEmpty()) {
                    connect(onFail = {}, onSuccess = {retryLastTask()})
                }
            }
        }
    }

    /**
     * Moves the pending job back through print(), which resets retryCount and starts a fresh
     * connect and drain.
     */
    private fun retryLastTask() {
        val last = pendingQueue.firstOrNull()
        last?.let {
            printQueue.remove(it)
            pendingQueue.clear()
            print(it)
        }
    }

    private fun drainQueue() {
        if (printQueue.isNotEmpty()) {
            // CopyOnWriteArrayList iterates over a snapshot, so removing tasks inside the loop is
            // allowed; tasks added meanwhile are handled by a later drain.
            for (task in printQueue) {
                // If the slot stays occupied for 10 s, it is cleared and the task is queued again
                // through print().
                if (pendingQueue.offer(task, 10L, TimeUnit.SECONDS)) {
                    // A job already in submittedTasks, compared with equals, is taken out of both
                    // queues without being written again.
                    if (submittedTasks.values.contains(task)) {
                        pendingQueue.remove(task)
                        printQueue.remove(task)
                        continue
                    }
                    writeNextTask()
                    printQueue.remove(task)
                } else {
                    pendingQueue.clear()
                    printQueue.remove(task)
                    print(task)
                }
            }
        }
    }

    private fun startPrint() {
        // job is overwritten on each call, so disconnect cancels only the most recent one.
        job = scope.launch(dispatcher){
            // Failure is ignored here because connect runs its own retries. On success, the drain
            // runs as a separate coroutine on the same single thread.
            connect(onFail = {}, onSuccess = { scope.launch(dispatcher) { drainQueue() } })
        }
    }

    override fun notifyStatus(printer: PrinterInfoModel, status: PrinterStatus){
        statusManager.updateStatus(printer,status)
    }

    override fun reportTaskComplete(taskId: String?, printSn: String){
        statusManager.reportTask(taskId,printSn)
    }
}
