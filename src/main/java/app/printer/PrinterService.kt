/*
 * Keeps one shared map of open printer links and routes connection, status and print traffic
 * through it. The map is keyed by device address, printer sn or brand name. connectBluetooth,
 * connectBrand and connectPrinter run on a three-thread pool, store a link, update the shared
 * status map and drop the link on failure, so the next attempt builds a new one. write queues each
 * buffer, calls ensureConnected to reconnect USB or Bluetooth printers first, and skips a buffer
 * already sent for the same device and eid. Star printers are tracked only in the status map,
 * probed by opening and closing the printer, and connect results are also emitted as strings on a
 * shared flow.
 */
package app.printer

import android.app.PendingIntent
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.fensaren.data.printer.print.bluetooth.connection.BluetoothConnection
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarConnectionSettings

import app.format.AddressFormat
import app.print3.PrinterHelper
import app.printer.tag2.PrinterManager
import app.printing.PrintStateFlows

import app.star.Printer

import app.connection.PrinterDevice
import app.connection.PrinterLink
import app.connection.SnLink

import java.net.ConnectException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object PrinterService {
    /**
     * Holds links under three kinds of key: Bluetooth address (connectBluetooth), printer sn
     * (connectPrinter) and brand name (connectBrand); isConnected, write and disconnect look up by
     * whatever key the caller passes.
     */
    private val connections = ConcurrentHashMap<String, PrinterLink>()
    val scope = CoroutineScope(Dispatchers.IO)
    /**
     * A single thread runs every write. Each write keeps its own retry count, so one write never
     * resets the count of another while its retries are still running.
     */
    private val dispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher()
    /**
     * Maps the time of a sent write in milliseconds to device address plus eid; write searches the
     * values to skip a repeat print of the same eid on the same device.
     */
    private val writeTimestamps = ConcurrentHashMap<Long, String>()
    private val maxRetries = 3
    private val printerStatusManager = PrinterStatusManager.instance

    init {
        // Periodically drop write records older than ten minutes
        scope.launch {
            // The loop runs for the life of the process. A record written at time t is dropped by
            // the first pass after t + 600000 ms, and passes come every 300000 ms, so a record
            // lives between 10 and 15 minutes; within that span the same address and eid pair is
            // not printed again.
            while (true) {
                if (writeTimestamps.isNotEmpty()) {
                    val now = System.currentTimeMillis()
                    val expired = writeTimestamps.filter { now - it.key > 600000L }
                    expired.keys.forEach { writeTimestamps.remove(it) }
                }
                delay(300000L)
            }
        }
    }

    /**
     * For universal, an IP address is asked of PrinterManager, while any other address is looked
     * up in the link map and the answer is also written into the status map. For star, only the
     * status map is read. Any other brand value is used as the map key itself, as connectBrand
     * stores it.
     */
    fun isConnected(address: String?, brand: String): Boolean {
        return when (brand) {
            "universal" -> {
                if (address.isNullOrEmpty()) return false
                if (AddressFormat.isIpAddress(address)) {
                    PrinterManager.isConnected(address)
                } else {
                    val isConnected = connections[address]?.isConnected() == true
                    if (isConnected) {
                        PrinterStatusManager.instance.statusMap[address] =
                            PrinterStatus.connected
                    } else {
                        PrinterStatusManager.instance.statusMap[address] =
                            PrinterStatus.disconnected
                    }
                    isConnected
                }
            }

            "star" -> {
                PrinterStatusManager.instance
                    .statusMap[address] == PrinterStatus.connected
            }

            else -> {
                connections[brand]?.isConnected() == true
            }
        }
    }

    /**
     * Returns nothing; for a universal printer with an IP address it starts a PrinterManager
     * connect in the background with empty callbacks, so the caller learns nothing of the outcome
     * here.
     */
    fun isTestConnectedSuccess(
        address: String?,
        brand: String,
        type: String
    ) {
        if (brand != "universal") return
        if (address != null && AddressFormat.isIpAddress(address)) {
            CalculatorHelper.ioScope.launch {
                PrinterManager.connect(address, type, {}, {})
            }
        }
    }

    fun write(
        buffer: ByteArray,
        deviceAddress: String,
        eid: String?,
        connectType: String,
        shouldCancel: Boolean
    ) {
        // An empty address returns at once without queueing anything.
        if (deviceAddress.isEmpty()) return
        scope.launch(dispatcher) {
            // ensureConnected gives this write its own counter, shared by all of its retries. With
            // maxRetries = 3 a write gets one attempt plus three retries, four connects in all.
            // After that onSuccess never runs and the buffer is dropped without error.
            ensureConnected(connectType, deviceAddress, {
                // Looked up only after ensureConnected, since a reconnect may have put a new link
                // in the map; if the map holds no link under this address the buffer is dropped
                // without error.
                val connection = connections[deviceAddress]
                if (connection != null) {
                    try {
                        if (eid != null && eid.isNotEmpty()) {
                            // A print with an eid is sent only if its address plus eid pair is not
                            // already recorded; either way the print status for that eid is
                            // refreshed one second later.
                            val timeCheck = writeTimestamps.values.contains(deviceAddress + eid)
                            if (timeCheck.not()) {
                                connection.write(buffer)
                                // This branch passes shouldCancel to flush; the branch without an
                                // eid uses flush's default.
                                connection.flush(shouldCancel)
                                // Recorded only after write and flush return, so a write that
                                // throws leaves no record and the same eid can be sent again.
                                writeTimestamps[System.currentTimeMillis()] = deviceAddress + eid
                                scope.launch {
                                    delay(1000)
                                    updatePrinterStatus(eid, deviceAddress)
                                }
                            } else {
                                scope.launch {
                                    delay(1000)
                                    updatePrinterStatus(eid, deviceAddress)
                                }
                            }
                        } else {
                            connection.write(buffer)
                            connection.flush()
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A failed write resets the print status of the eid instead of refreshing
                        // it.
                        resetPrinterStatus(eid)
                    }
                }
            })
        }
    }

    /**
     * Probes a Star printer by opening it, reading its status once and closing it, and stores the
     * result in the status map under printer.sn; a printer_type other than lan, usb or bluetooth
     * ends the call with no change.
     */
    fun checkStarPrinterConnect(printer: PrinterEntity, context: Context) {
        val interfaceType = when (printer.printer_type) {
            "lan" -> InterfaceType.Lan
            "usb" -> InterfaceType.Usb
            "bluetooth" -> InterfaceType.Bluetooth
            else -> {
                return
            }
        }
        val connectionSettings = StarConnectionSettings(interfaceType, printer.sn)
        val starPrinter = Printer(connectionSettings, context)
        // Without the Bluetooth connect permission the user gets a toast and no status changes.
        if (interfaceType == InterfaceType.Bluetooth || connectionSettings.a()) {
            val checkBluetoothPermission = BluetoothHelper.hasConnectPermission()
            if (checkBluetoothPermission.not()) {
                ToastUtils.showShort("PERMISSION ERROR: You have to allow Nearby devices to use the Bluetooth printer.")
                return
            }
        }
        if (interfaceType == InterfaceType.Usb) {
            val manager = context.getSystemService(Context.USB_SERVICE) as UsbManager
            val devices = manager.deviceList
            // Only the first matching device without permission is handled: permission is
            // requested through a broadcast PendingIntent and the call returns, so the probe has
            // to be run again once the user grants it.
            for (device in devices) {
                val deviceVendorId = (device.value as UsbDevice).vendorId
                if (deviceVendorId == 0x0519) { //Star Micronics product
                    val hasPermission = manager.hasPermission(device.value)
                    if (!hasPermission) {
                        manager.requestPermission(
                            device.value, PendingIntent.getBroadcast(
                                context, 0, Intent(
                                    "com.fensaren.calrilio"
                                ), PendingIntent.FLAG_IMMUTABLE
                            )
                        )
                        ToastUtils.showShort("PERMISSION ERROR: You have to allow Nearby devices to use the star usb printer. ${GsonUtils.toJson(device.value)}")
                        return
                    }
                }
            }
        }
        val isConnected =
            PrinterStatusManager.instance
                .statusMap[printer.sn] == PrinterStatus.connected
        // An sn already marked connected is not probed again.
        if (isConnected) return
        PrinterStatusManager.instance
            .statusMap[printer.sn] = PrinterStatus.connecting
        // Runs on its own scope on Dispatchers.Default, apart from the single write thread, so a
        // probe does not wait behind queued writes.
        CoroutineScope(Dispatchers.Default + SupervisorJob()).launch {
            try {
                starPrinter.open()
                val result = starPrinter.getStatusAsync().await()
                PrinterStatusManager.instance
                    .statusMap[printer.sn] = if (result.hasError()) {
                    PrinterStatus.disconnected
                } else {
                    PrinterStatus.connected
                }
                if (result.hasError()) {
                    launch(Dispatchers.Main) {
                        ToastUtils.showLong("Please check the status of the star printer for any paper shortages or if the back cover is open.")
                    }
                }
            } catch (e: Exception) {
                PrinterStatusManager.instance
                    .statusMap[printer.sn] = PrinterStatus.disconnected
                launch(Dispatchers.Main) {
                    ToastUtils.showLong("Please check the status of the Star printer to determine if it is connected to another device.$e")
                }
            } finally {
                // Closed after every probe, success or failure, so the probe only checks
                // reachability and leaves no open connection behind.
                starPrinter.close()
            }
        }
    }

    // Reconnects the printer if needed, retrying up to maxRetries times, then runs onSuccess
    private fun ensureConnected(brand: String?, address: String, onSuccess: () -> Unit) {
        ensureConnected(brand, address, onSuccess, AtomicInteger(0))
    }

    private fun ensureConnected(
        brand: String?,
        address: String,
        onSuccess: () -> Unit,
        retries: AtomicInteger
    ) {
        // A null or empty brand runs onSuccess at once, whatever the link state. The isConnected
        // call also refreshes the status map for addresses that are not IP addresses.
        if (isConnected(address, "universal") || brand.isNullOrEmpty()) {
            onSuccess()
        } else {
            if (brand == "usb") {
                // The old link is closed and removed first, so connectPrinter's getOrPut builds a
                // new SnLink instead of reusing it.
                disconnect(address)
                // Only sn is set; the entity gives connectPrinter a printerStatus to update.
                val printer = PrinterEntity(sn = address)
                connectPrinter(printer, {
                    onSuccess()
                }, {
                    // Failures raise the counter to 1, 2 and 3, and each retries; the fourth
                    // failure raises it to 4, which exceeds maxRetries and ends the chain.
                    if (retries.incrementAndGet() <= maxRetries) {
                        ensureConnected(brand, address, onSuccess, retries)
                    }
                })
            } else if (brand == "bluetooth") {
                disconnect(address)
                // If getBondedDevices returns null or no bonded device has this address, no
                // connect is tried and onSuccess never runs; a brand other than usb or bluetooth
                // also ends here without a connect.
                BluetoothHelper.getBondedDevices()?.forEach {
                    if (it.address == address) {
                        // connectBluetoothDevice takes its failure callback first and its success
                        // callback second, the reverse of connectPrinter.
                        PrinterHelper
                            .connectBluetoothDevice(it, {
                                if (retries.incrementAndGet() <= maxRetries) {
                                    ensureConnected(brand, address, onSuccess, retries)
                                }
                            }, {
                                onSuccess()
                            })
                    }
                }
            }
        }
    }

    /**
     * Reuses the link stored for the address if there is one, otherwise creates a
     * BluetoothConnection. The status is set to connected before onSuccess runs, so onSuccess
     * reading the status map sees connected.
     */
    fun connectBluetooth(
        device: BluetoothDevice,
        onFail: (() -> Unit)? = null,
        onSuccess: (() -> Unit)? = null
    ) {
        ThreadUtils.getFixedPool(3).execute {
            val connection = connections.getOrPut(device.address) { BluetoothConnection(device) }
            try {
                LogUtils.e(device.address + ": start connect")
                PrinterStatusManager.instance.statusMap[device.address] = PrinterStatus.connecting
                connection.connect({
                    PrinterStatusManager.instance.statusMap[device.address] = PrinterStatus.connected
                    onSuccess?.invoke()
                    connectSuccess()
                    LogUtils.e(device.address + ": connect succeed")
                }, {
                    // Removed on failure so the next attempt starts from a new
                    // BluetoothConnection; the exception path below does the same.
                    connections.remove(device.address)
                    onFail?.invoke()
                    connectFailed()
                    PrinterStatusManager.instance.statusMap[device.address] = PrinterStatus.disconnected
                    LogUtils.e(device.address + ": connect fail")
                })
            } catch (e: Exception) {
                connections.remove(device.address)
                onFail?.invoke()
                connectFailed()
                LogUtils.e(device.address + ": connect fail  e" + e.message)
                PrinterStatusManager.instance.statusMap[device.address] = PrinterStatus.disconnected
            }
        }
    }

    /**
     * Keyed by brand name, the key that isConnected's last branch and getBrandConnection read.
     * Only ConnectException is caught.
     */
    fun connectBrand(brandName: String = "", onFail: (() -> Unit)? = null) {
        ThreadUtils.getFixedPool(3).execute {
            val connection = connections.getOrPut(brandName) { PrinterDevice(brandName) }
            try {
                LogUtils.e("$brandName: start connect")
                connection.connect()
            } catch (e: ConnectException) {
                connections.remove(brandName)
                onFail?.invoke()
                connectFailed()
                LogUtils.e("$brandName: connect fail", e)
            }
            // Success is reported only if the link says it is connected after connect returns, so
            // a connect that neither throws nor connects emits neither success nor failure.
            if (connection.isConnected()) {
                LogUtils.e("$brandName: connect success")
                connectSuccess()
            }
        }
    }

    /**
     * Keys the link by printer.sn and mirrors each state, connecting and then connected or
     * disconnected, into both the entity's printerStatus and the shared status map.
     * ensureConnected relies on onFail to drive its USB retries.
     */
    fun connectPrinter(
        printer: PrinterEntity,
        onSuccess: (() -> Unit)? = null,
        onFail: (() -> Unit)? = null
    ) {
        ThreadUtils.getFixedPool(3).execute {
            val sn = printer.sn
            val connection = connections.getOrPut(sn) { SnLink(sn) }
            try {
                printer.printerStatus.value = PrinterStatus.connecting
                PrinterStatusManager.instance.statusMap[sn] = PrinterStatus.connecting
                connection.connect({
                    printer.printerStatus.value = PrinterStatus.connected
                    PrinterStatusManager.instance.statusMap[sn] = PrinterStatus.connected
                    onSuccess?.invoke()
                }, {
                    connections.remove(sn)
                    printer.printerStatus.value = PrinterStatus.disconnected
                    PrinterStatusManager.instance.statusMap[sn] = PrinterStatus.disconnected
                    onFail?.invoke()
                })
            } catch (e: ConnectException) {
                e.printStackTrace()
                connections.remove(sn)
                printer.printerStatus.value = PrinterStatus.disconnected
                PrinterStatusManager.instance.statusMap[sn] = PrinterStatus.disconnected
                onFail?.invoke()
            }
        }
    }

    /**
     * Clears the key in both registries: it closes and removes this service's link, then
     * disconnects and removes any PrinterManager link, so IP and other printers are both released.
     * The status map is left as it is.
     */
    fun disconnect(sn: String) {
        if (sn.isEmpty()) return
        connections.remove(sn)?.close()
        PrinterManager.connections[sn]?.disconnect()
        PrinterManager.connections.remove(sn)
    }

    fun getBrandConnection(brandName: String): PrinterDevice? {
        // Returns null when nothing is stored under the name or the stored link is not a
        // PrinterDevice.
        return connections[brandName] as? PrinterDevice
    }

    fun connectFailed() {
        // Emitted on CalculatorHelper's IO scope so the caller on a pool thread does not suspend;
        // collectors of errorFlow receive the literal string failed, or success from
        // connectSuccess.
        CalculatorHelper.ioScope.launch {
            PrintStateFlows.errorFlow.emit("failed")
        }
    }

    fun connectSuccess() {
        CalculatorHelper.ioScope.launch {
            PrintStateFlows.errorFlow.emit("success")
        }
    }

    fun updatePrinterStatus(eid: String?, printSn: String) {
        // write calls this one second after it sends or skips a buffer that has an eid, passing
        // the eid and the device address as the printer sn.
        printerStatusManager.updatePrintStatus(eid, printSn)
    }

    fun resetPrinterStatus(eid: String?) {
        // write calls this when sending a buffer throws.
        printerStatusManager.resetPrintStatus(eid)
    }
}
