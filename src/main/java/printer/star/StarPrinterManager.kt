/*
 * Serializes Star printer jobs through one process-wide task queue, drained by whichever caller
 * finds it idle. Each job turns a connection-type string into a Star interface and asks for USB
 * permission when needed. Under a per-serial mutex it then connects, reads the status, and records
 * connected or disconnected in the shared PrinterStatusManager map. If the printer is up, it
 * rasterizes the models and prints the bitmap; failures are shown as toasts on the main
 * dispatcher, and the printer is always disconnected afterwards.
 */
package printer.star

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbManager
import app.printer.AssemblePrinterService
import com.fensaren.data.printer.common_template.CommonPrintModel
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarConnectionSettings
import ext.orFalse
import starprinter.Printer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import raster.ImageRasterizer
import java.util.concurrent.ConcurrentLinkedQueue

object StarPrinterManager {
    /**
     * Pending jobs in FIFO order; each one runs to completion before the next is polled.
     */
    private val taskQueue = ConcurrentLinkedQueue<(suspend () -> Unit)>()
    /**
     * Checked and set under this object's monitor in enqueue, and cleared under it in processNext
     * once the queue is empty.
     */
    private var running = false
    /**
     * One mutex per device serial, created on first use and never removed.
     */
    private val deviceLocks = mutableMapOf<String, Mutex>()
    private val statusManager: PrinterStatusManager = PrinterStatusManager.instance

    suspend fun enqueue(task: suspend () -> Unit) {
        taskQueue.add(task)
        // Only a caller that sees running false drains the queue, and it suspends here until the
        // queue is empty; other callers return right after adding.
        if (synchronized(this) { if (running) false else { running = true; true } }) {
            processNext()
        }
    }

    /**
     * Returns true when every attached device with vendor id 1305 already has permission, or when
     * none is attached. For the first one lacking permission, it starts the system request and
     * returns false at once, because the user's answer arrives later.
     */
    suspend fun ensureUsbPermission(): Boolean {
        val usbManager = Utils.getApp()
            .getSystemService(Context.USB_SERVICE) as UsbManager

        for (device in usbManager.deviceList.values) {
            // Star Micronics USB vendor id
            if (device.vendorId == 1305 && !usbManager.hasPermission(device)) {

                val pi = PendingIntent.getBroadcast(
                    Utils.getApp(),
                    0,
                    Intent("com.example.calrilio"),
                    PendingIntent.FLAG_IMMUTABLE
                )

                usbManager.requestPermission(device, pi)
                return false
            }
        }

        return true
    }

    private suspend fun getLock(deviceSn: String): Mutex {
        // getOrPut under the map's monitor gives concurrent callers with the same serial the same
        // Mutex.
        return synchronized(deviceLocks) { deviceLocks.getOrPut(deviceSn) { Mutex() } }
    }

    private suspend fun processNext() {
        running = true

        while (true) {
            val task = synchronized(this) {
                // Running is cleared in the same block as the empty poll. A task added after that
                // therefore finds running false, and its enqueuer starts a new drain.
                taskQueue.poll() ?: run { running = false; null }
            } ?: break

            try {
                task()
            } catch (e: Exception) {
                // A throwing task is only logged, so later jobs still run.
                e.printStackTrace()
            }
        }
    }

    suspend fun notifyError(text: String?) {
        // The toast is shown on the main dispatcher, and the caller suspends until then; text may
        // be null.
        withContext(Dispatchers.Main) {
            ToastUtils.showShort(text)
        }
    }

    fun CoroutineScope.printWithQueue(
        printerEntity: PrinterEntity,
        models: List<CommonPrintModel>
    ) {
        // Launches in the receiver scope and returns at once; jobs from all callers print one
        // after another in queue order.
        launch {
            enqueue {
                // Any other type string ends the job with no status change and no toast.
                val connection = when (printerEntity.printer_type) {
                    "usb" -> InterfaceType.Usb
                    "bluetooth" -> InterfaceType.Bluetooth
                    "lan" -> InterfaceType.Lan
                    else -> return@enqueue
                }

                val deviceSn: String = printerEntity.sn

                val printer = Printer(
                    StarConnectionSettings(connection, deviceSn),
                    Utils.getApp()
                )

                // Waits 3000 ms for the user to answer the permission request, then gives up
                // quietly. The wait holds up every job queued behind this one.
                if (connection == InterfaceType.Usb) {
                    val ok = ensureUsbPermission()
                    if (!ok) {
                        // give the permission request time before checking again
                        delay(3000)
                        if (!ensureUsbPermission()) return@enqueue
                    }
                }

                val lock = getLock(deviceSn)
                lock.withLock {
                    try {

                        printer.connect().await()
                        val status = printer.status.await()

                        // Status is recorded before printing; if a later step throws, the catch
                        // overwrites it with disconnected.
                        PrinterStatusManager.instance.statusMap.put(deviceSn,
                            if (status.isDisconnected) PrinterStatus.disconnected
                            else PrinterStatus.connected)

                        if (!status.isDisconnected) {
                            // A print_width of 0 gives 58; any other value, such as 1, gives 80.
                            val widthPx = if (printerEntity.print_width == 0) 58 else 80
                            val isRtl = AssemblePrinterService.isRtlLocale()

                            // A null resolution falls back to "180dpi". The manual width is used
                            // only when isResolutionManually is true, and it becomes 0 when that
                            // flag is false or the width is null.
                            val bitmap = ImageRasterizer.rasterize(
                                models,
                                widthPx,
                                isRtl,
                                printerEntity.printerResolution ?: "180dpi",
                                if (printerEntity.isResolutionManually.orFalse()) printerEntity.manuallyWidth ?: 0 else 0
                            )
                            printer.print(bitmap.toBytes())
                        } else {
                            notifyError("Please check the status of the star printer for any paper shortages or if the back cover is open.")
                        }

                    } catch (e: Exception) {
                        // A failure in connect, status, rasterizing or printing marks the printer
                        // disconnected and appends the exception text to the toast.
                        PrinterStatusManager.instance.statusMap.put(deviceSn, PrinterStatus.disconnected)
                        notifyError("Please check the status of the Star printer to determine if it is connected to another device.$e")
                    } finally {
                        // If disconnect itself throws, the exception leaves the job and is logged
                        // by processNext.
                        printer.disconnect().await()
                    }
                }
            }
        }
    }

    /**
     * Follows the same flow as the entity overload but takes already extracted values, and reports
     * statusText after a successful print.
     */
    fun CoroutineScope.printWithQueue(
        models: List<CommonPrintModel>,
        deviceSn: String,
        widthPx: Int,
        connectType: String,
        statusText: String?,
        printerResolution: String,
        manuallyWidth: Int
    ) {
        launch {
            enqueue {
                val connection = when (connectType) {
                    "usb" -> InterfaceType.Usb
                    "bluetooth" -> InterfaceType.Bluetooth
                    "lan" -> InterfaceType.Lan
                    else -> return@enqueue
                }
                val printer = Printer(
                    StarConnectionSettings(connection, deviceSn),
                    Utils.getApp()
                )
                if (connection == InterfaceType.Usb) {
                    val ok = ensureUsbPermission()
                    if (!ok) {
                        // give the permission request time before checking again
                        delay(3000)
                        if (!ensureUsbPermission()) return@enqueue
                    }
                }
                val lock = getLock(deviceSn)
                lock.withLock {
                    try {
                        printer.connect().await()
                        val status = printer.status.await()

                        PrinterStatusManager.instance.statusMap.put(deviceSn,
                            if (status.isDisconnected) PrinterStatus.disconnected
                            else PrinterStatus.connected)

                        if (!status.isDisconnected) {
                            // The parameter acts only as a flag: 0 becomes 58, and any other
                            // value, such as 576, becomes 80.
                            val widthPx = if (widthPx == 0) 58 else 80
                            val isRtl = AssemblePrinterService.isRtlLocale()
                            val bitmap = ImageRasterizer.rasterize(models, widthPx, isRtl, printerResolution, manuallyWidth)
                            printer.print(bitmap.toBytes())
                            // Reached only when print returns without throwing, so failed jobs do
                            // not report statusText.
                            AssemblePrinterService.updatePrintStatus(statusText,deviceSn)
                        } else {
                            notifyError("Please check the status of the star printer for any paper shortages or if the back cover is open.")
                        }
                    } catch (e: Exception) {
                        PrinterStatusManager.instance.statusMap.put(deviceSn, PrinterStatus.disconnected)
                        notifyError("Please check the status of the Star printer to determine if it is connected to another device.$e")
                    } finally {
                        printer.disconnect().await()
                    }
                }
            }
        }
    }
}
