/*
 * Runs Star printer connection and print work one task at a time. launchConnect and launchPrintJob
 * each put a suspend lambda on an unbounded channel, and a single worker coroutine on the IO
 * dispatcher takes them off in order. Each task maps the connection type string to an
 * InterfaceType and, for USB, checks permission up to twice. It then takes the per-serial Mutex,
 * opens the printer from StarConnectionFactory and reads its status. It writes connected or
 * disconnected into the shared PrinterStatusManager map and prints a ReceiptBuilder receipt when
 * status.hasError is false. The width reported by each printer is cached per serial for getDeviceWidth.
 */
package app.starprinter

import android.util.Log
import com.fensaren.data.printer.common_template.CommonPrintModel
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarConnectionSettings
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import printer.model.PrinterManager
import printer.model.PrinterInfo
import app.printer2.PrinterService
import receipt.ReceiptBuilder
import app.printer.UsbPrinterHelper
import ext.orFalse
object StarPrinterController {
    private val printerStatusManager = com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager.getInstance()
    /**
     * Guards that only one drain loop is ever launched; compareAndSet lets only the first of
     * several concurrent callers start it.
     */
    private val workerStarted = AtomicBoolean(false)
    private val deviceMutexes = mutableMapOf<String, Mutex>()
    /**
     * Int.MAX_VALUE is Channel.UNLIMITED, so send never suspends and tasks wait in the buffer
     * until the worker reaches them.
     */
    private val taskChannel: Channel<suspend () -> Unit> =
        Channel<suspend () -> Unit>(Int.MAX_VALUE)
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the scope, and with it the
     * worker.
     */
    private val controllerScope: CoroutineScope =
        CoroutineScope(SupervisorJob().plus(Dispatchers.IO))
    /**
     * Written from the worker and read through getDeviceWidth by other callers, hence a concurrent
     * map.
     */
    private val deviceWidths = ConcurrentHashMap<String, Int>()

    /**
     * The worker is started before the send, so every queued task has a consumer; repeat calls
     * cost only a failed compareAndSet.
     */
    private suspend fun enqueueTask(task: suspend () -> Unit) {
        startWorker()
        taskChannel.send(task)
    }

    // Queued tasks run one after another on a single worker coroutine.
    fun startWorker() {
        if (!workerStarted.compareAndSet(false, true)) return
        controllerScope.launch {
            val iterator = taskChannel.iterator()
            // hasNext suspends until a task arrives, so the loop idles instead of ending when the
            // queue is empty.
            while (iterator.hasNext()) {
                val task = iterator.next()
                // A task's exception is printed and swallowed so the following tasks still run.
                try {
                    task.invoke()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private suspend fun fetchConfig(): Boolean {
        val application = Utils.getApp()
        return UsbPrinterHelper.ensureUsbPermission(application, deviceId = 1305)
    }

    /**
     * An unknown connectType returns at once. This path builds its own PrinterManager rather than using
     * StarConnectionFactory and takes no device mutex.
     */
    suspend fun connectPrinter(sn: String, connectType: String) {
        val interfaceType = when (connectType) {
            "lan" -> InterfaceType.Lan
            "bluetooth" -> InterfaceType.Bluetooth
            "usb" -> InterfaceType.Usb
            else -> return
        }
        val settings = StarConnectionSettings(interfaceType, sn)

        val manager = PrinterManager(settings, Utils.getApp())
        try {
            manager.open().await()
        } catch (e: Exception) {
            // Failures are ignored.
        } finally {
            try {
                manager.disconnectAsync().await()
            } catch (e: Exception) {
                // Failures are ignored.
            }
        }
    }

    /**
     * The same serial always yields the same Mutex, created on first request and kept afterwards.
     */
    fun getDeviceMutex(deviceSn: String): Mutex {
        return deviceMutexes.getOrPut(deviceSn) { Mutex() }
    }

    fun getDeviceWidth(deviceSn: String): Int? = deviceWidths[deviceSn]

    /**
     * An empty serial is ignored; a null width removes the entry, so getDeviceWidth then returns
     * null.
     */
    fun setDeviceWidth(deviceSn: String, width: Int?) {
        if (deviceSn.isEmpty()) return
        if (width != null) {
            deviceWidths[deviceSn] = width
        } else {
            deviceWidths.remove(deviceSn)
        }
    }

    /**
     * Only writes one multi-line Logcat entry under the tag GalsaRioStatus; it changes no
     * state.
     */
    private fun logPrinterStatus(manager: PrinterManager, status: PrinterInfo) {
        val info = manager.getInformation()
        val paper = status.detail
        val builder = StringBuilder()
        builder.appendLine("model=${info?.model} emulation=${info?.emulation}")
        builder.appendLine("hasError=${status.hasError} coverOpen=${status.coverOpen} paperEmpty=${status.paperEmpty} paperNearEmpty=${status.paperNearEmpty} drawer=${status.drawerOpenCloseSignal}")
        builder.appendLine("detectedPaperWidth=${paper.detectedPaperWidth} paperPresent=${paper.paperPresent} cutterError=${paper.cutterError} paperJam=${paper.paperJam} printUnitOpen=${paper.printUnitOpen}")
        builder.appendLine(status.toString())
        Log.i("GalsaRioStatus", builder.toString())
    }

    /**
     * Toasts must be shown on the main thread, while tasks run on IO.
     */
    private suspend fun showToast(message: String) {
        withContext(Dispatchers.Main) {
            ToastUtils.showShort(message)
        }
    }

    /**
     * printWidth 0 gives base 384, any other value gives 576; with customWidth 0 the base is
     * returned unchanged, e.g. (1, 0) gives 576; a manual width above the base is capped at it.
     */
    private fun computePaperWidth(printWidth: Int, customWidth: Int): Int {
        val base = if (printWidth == 0) 384 else 576
        return if (customWidth > 0) customWidth.coerceAtMost(base) else base
    }

    /**
     * Returns immediately; the work happens later on the worker, after every task queued before
     * it.
     */
    fun launchConnect(entity: PrinterEntity, models: List<CommonPrintModel>) {
        controllerScope.launch {
            enqueueTask {
                // An unsupported printer_type ends the task before any lock is taken.
                val interfaceType = when (entity.printer_type) {
                    "usb" -> InterfaceType.Usb
                    "lan" -> InterfaceType.Lan
                    "bluetooth" -> InterfaceType.Bluetooth
                    else -> return@enqueueTask
                }

                // A USB printer gets one more chance after a short wait.
                if (interfaceType == InterfaceType.Usb && !fetchConfig()) {
                    // A USB printer whose check failed is checked again after 3000 ms; a second
                    // failure ends the task without touching the status map.
                    delay(3000L)
                    if (!fetchConfig()) return@enqueueTask
                }

                val mutex = getDeviceMutex(entity.sn)
                // The lock is taken after the USB wait, so waiting for permission never holds the
                // device.
                mutex.lock()
                try {
                    val settings = StarConnectionSettings(interfaceType, entity.sn)
                    val manager = StarConnectionFactory.getPrinter(entity.sn, settings)
                    try {
                        manager.open().await()
                        val status = manager.getStatusAsync().await()
                        // Caches the same value that is logged as detectedPaperWidth.
                        setDeviceWidth(entity.sn, status.detail.detectedPaperWidth)
                        logPrinterStatus(manager, status)
                        // When status.hasError is true the printer is marked disconnected and nothing
                        // is printed.
                        PrinterStatusManager.getInstance().statusMap[entity.sn] =
                            if (status.hasError) PrinterStatus.disconnected else PrinterStatus.connected
                        if (!status.hasError) {
                            // print_width 0 gives 58, anything else 80; the same flag picks the
                            // 384 or 576 base in computePaperWidth.
                            val paperWidth = if (entity.print_width == 0) 58 else 80
                            val printerLanguage = PrinterService.isRtlLocale()
                            // A null resolution falls back to 180dpi. manuallyWidth is used only
                            // when isResolutionManually is true, and null counts as 0, which keeps
                            // the base width.
                            val printerResolution = entity.printerResolution ?: "180dpi"
                            val manualWidth =
                                if (entity.isResolutionManually.orFalse()) entity.manuallyWidth ?: 0 else 0
                            manager.printCommand(ReceiptBuilder.buildCommands(
                                models,
                                paperWidth,
                                printerLanguage,
                                printerResolution,
                                computePaperWidth(entity.print_width, manualWidth)
                            ).getCommands()).await()
                        } else {
                            showToast("Please check the status of the star printer for any paper shortages or if the back cover is open.")
                        }
                    } catch (e: Exception) {
                        // Any exception from opening, the status read or the print marks the
                        // device disconnected, and the exception text is appended to the toast.
                        PrinterStatusManager.getInstance().statusMap[entity.sn] = PrinterStatus.disconnected
                        showToast("Please check the status of the Star printer to determine if it is connected to another device.$e")
                    } finally {
                        // Runs on every path after getPrinter, failures included: closes the
                        // link. If it throws, the outer finally still unlocks, and the worker
                        // catches the exception.
                        manager.disconnectAsync().await()
                    }
                } finally {
                    mutex.unlock()
                }
            }
        }
    }

    /**
     * Takes the entity's fields as plain arguments; unlike launchConnect, it also reports
     * completion to PrinterService.
     */
    fun launchPrintJob(
        models: List<CommonPrintModel>,
        deviceSn: String,
        printWidth: Int,
        connectType: String,
        printTag: String?,
        printerResolution: String,
        manualWidth: Int
    ) {
        controllerScope.launch {
            enqueueTask {
                val interfaceType = when (connectType) {
                    "lan" -> InterfaceType.Lan
                    "bluetooth" -> InterfaceType.Bluetooth
                    "usb" -> InterfaceType.Usb
                    else -> return@enqueueTask
                }

                // A USB printer gets one more chance after a short wait.
                if (interfaceType == InterfaceType.Usb && !fetchConfig()) {
                    delay(3000L)
                    if (!fetchConfig()) return@enqueueTask
                }

                val mutex = getDeviceMutex(deviceSn)
                mutex.lock()
                try {
                    val settings = StarConnectionSettings(interfaceType, deviceSn)
                    val manager = StarConnectionFactory.getPrinter(deviceSn, settings)
                    try {
                        manager.open().await()
                        val status = manager.getStatusAsync().await()
                        setDeviceWidth(deviceSn, status.detail.detectedPaperWidth)
                        logPrinterStatus(manager, status)
                        PrinterStatusManager.getInstance().statusMap[deviceSn] =
                            if (status.hasError) PrinterStatus.disconnected else PrinterStatus.connected
                        if (status.hasError) {
                            showToast("Please check the status of the star printer for any paper shortages or if the back cover is open.")
                        } else {
                            manager.printCommand(ReceiptBuilder.buildCommands(
                                models,
                                if (printWidth == 0) 58 else 80,
                                PrinterService.isRtlLocale(),
                                printerResolution,
                                computePaperWidth(printWidth, manualWidth)
                            ).getCommands()).await()
                            // Reached only after the print's await returns normally, so a failed
                            // print never reports finished.
                            PrinterService.reportStatus(printTag, deviceSn)
                        }
                    } catch (e: Exception) {
                        PrinterStatusManager.getInstance().statusMap[deviceSn] = PrinterStatus.disconnected
                        showToast("Please check the status of the Star printer to determine if it is connected to another device.$e")
                    } finally {
                        manager.disconnectAsync().await()
                    }
                } finally {
                    // Released in finally, so a thrown task never leaves this serial locked for
                    // later tasks.
                    mutex.unlock()
                }
            }
        }
    }
}
