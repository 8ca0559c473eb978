/*
 * Keeps one registry of open printer connections and routes connect, status and write requests to
 * the right connection kind for each brand, serial or Bluetooth address. Connect requests run off
 * the caller's thread, on ThreadUtils.getFixedPool(3) executors or coroutines. They record progress in
 * PrinterStatusManager's status map, and for entity-based connects also in the entity's
 * printerStatus, then report the result through callbacks and PrinterEvents. A write first makes
 * sure the device is connected for its connect type, retrying usb and bluetooth connects, and then
 * sends the bytes once per device-and-task pair, remembered in writeTasks. The connections map,
 * the connecting set and connectFailCount are shared by all of these paths.
 */
package app.printer2

import reporting.ErrorReporter
import android.bluetooth.BluetoothDevice
import android.content.Context
import app.print3.PrinterHelper
import app.printer.UsbPrinterHelper
import app.starprinter.StarPrinterController
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.LogUtils
import com.fensaren.data.printer.print.bluetooth.connection.BasePrinterConnection
import com.fensaren.data.printer.print.bluetooth.connection.BluetoothConnection
import com.fensaren.data.printer.print.bluetooth.connection.PrinterConnection
import com.fensaren.data.printer.print.bluetooth.connection.SnConnection
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.project_common.new_printer.PrinterConnectionManager
import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarConnectionSettings
import app.printing.PrintStateFlows
import printer.model.PrinterInfo
import printer.model.PrinterManager
import util.StringChecks
import java.net.ConnectException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.printer.BluetoothHelper

object PrinterConnectionService {

    /**
     * The key is a brand name, a serial or a Bluetooth address, depending on the path. getOrPut
     * reuses an existing entry, so every failure path removes its key to make the next attempt
     * build a fresh connection object.
     */
    val connections = ConcurrentHashMap<String, BasePrinterConnection>()

    /**
     * Holds Bluetooth addresses whose connect is in progress. add returns false for an address
     * already present, which is how duplicate requests are refused. connectBluetoothDevice's
     * finally block takes the address out again.
     */
    val connecting = ConcurrentHashMap.newKeySet<String>()

    const val MAX_CONCURRENT_TASKS = 8

    /**
     * Used by write, by writeData's delayed task updates and by the pruning loop in init. Nothing
     * in this object cancels it.
     */
    val scope = CoroutineScope(Dispatchers.IO)

    /**
     * With one thread, the blocks launched by write run one after another, and none of them
     * suspends. The connects they start may still finish on other threads.
     */
    private val singleThread: ExecutorCoroutineDispatcher =
        Executors.newFixedThreadPool(1).asCoroutineDispatcher()

    fun connectBrandAsync(
        brandName: String = "",
        onFail: (() -> Unit)? = null,
        onSuccess: (() -> Unit)? = null
    ){
        // connectBrand blocks inside conn.connect(), so it runs on the ThreadUtils.getFixedPool(3) executor and not
        // on the caller's thread.
        ThreadUtils.getFixedPool(3).execute{
            connectBrand(brandName,onFail,onSuccess)
        }
    }
    /**
     * Success is judged by isConnected() after the try block, not by the absence of an exception.
     * A connect that returns quietly but leaves the connection closed fires neither callback.
     */
    fun connectBrand(
        brandName: String,
        onFail: (() -> Unit)?,
        onSuccess: (() -> Unit)?
    ){
        val conn = connections.getOrPut(brandName) {
            PrinterConnection(brandName)
        }
        try {
            LogUtils.e("$brandName: start connect")
            conn.connect()
        }catch (e: ConnectException){
            connections.remove(brandName)
            onFail?.invoke()
            reportConnectFailed()
            LogUtils.e("$brandName: connect fail",e)
        }
        if (conn.isConnected()){
            LogUtils.e("$brandName: connect success")
            notifySuccess()
            onSuccess?.invoke()
        }
    }
    fun connectPrinterAsync(
        printer: PrinterEntity,
        onSuccess: (() -> Unit)? = null,
        onFail: (() -> Unit)? = null
    ){
        ThreadUtils.getFixedPool(3).execute{
            connectPrinter(printer, onFail, onSuccess)
        }
    }
    /**
     * Marks the serial as connecting in both the entity and the status map before connecting. The
     * first lambda passed to connect sets both to connected, and the second sets them to
     * disconnected and drops the map entry.
     */
    fun connectPrinter(
        printer: PrinterEntity,
        onFail: (() -> Unit)?,
        onSuccess: (() -> Unit)?,
    ){
        val sn = printer.sn
        val conn = connections.getOrPut(sn) {
            SnConnection(sn)
        }
        try {
            printer.printerStatus.value = PrinterStatus.connecting
            PrinterStatusManager.instance.statusMap[sn] =
                PrinterStatus.connecting
            conn.connect({
                printer.printerStatus.value = PrinterStatus.connected
                PrinterStatusManager.instance.statusMap[sn] =
                    PrinterStatus.connected
                onSuccess?.invoke()
            })
            {
                connections.remove(sn)
                onFail?.invoke()
                printer.printerStatus.value = PrinterStatus.disconnected
                PrinterStatusManager.instance.statusMap[sn] =
                    PrinterStatus.disconnected
            }
        }catch (e: ConnectException){
            e.printStackTrace()
            connections.remove(sn)
            onFail?.invoke()
            printer.printerStatus.value = PrinterStatus.disconnected
            PrinterStatusManager.instance.statusMap[sn] =
                PrinterStatus.disconnected
        }

    }

    /**
     * Acts only when brand is exactly "universal" and sn is non-null and passes isValidSn. With
     * any other brand, say "star", the call does nothing and neither callback fires.
     */
    fun connectUniversal(
        sn: String? = null,
        brand: String,
        type: String,
        onSuccess: (() -> Unit)? = null,
        onFail: (() -> Unit)? = null
    ){
        if (brand.equals("universal") && sn != null && StringChecks.isIpAddress(sn)){
            PrinterService.getUiScope().launch {
                PrinterConnectionManager.connect(sn, type, brand,{
                    onSuccess?.invoke()
                },{
                    onFail?.invoke()
                })
            }
        }

    }
    /**
     * An empty serial returns at once. Otherwise the serial is torn down in both registries: this
     * object's connections map and PrinterConnectionManager's, whose entry is disconnected.
     */
    fun disconnect(sn: String){
        if (sn.isEmpty()){
            return
        }
        connections.remove(sn)?.disconnect()
        PrinterConnectionManager.connections[sn]?.disconnect()
        PrinterConnectionManager.connections.remove(sn)

    }

    /**
     * Returns null when the key is absent or holds another subclass, such as an SnConnection
     * stored under that key.
     */
    fun findConnection(brandName: String): PrinterConnection? {
        return connections[brandName] as? PrinterConnection

    }

    /**
     * For "universal" and "brother", a null or empty sn gives false. A serial that passes
     * isValidSn asks PrinterConnectionManager; any other serial is compared against the status
     * map. "star" always reports true. Every other brand looks up connections by the brand name
     * itself, so for those brands the brand is the key.
     */
    fun isConnected(sn: String?, brand: String): Boolean {
        if (brand.equals("universal") || brand.equals("brother")){
            if (sn == null || sn.isEmpty()){
                return false
            }
            return  if (StringChecks.isIpAddress(sn)){
                PrinterConnectionManager.isConnected(sn)
            }else{
                PrinterStatusManager.instance.statusMap[sn] == PrinterStatus.connected
            }
        }
        if (brand.equals("star")){
            return true
        }
        return connections[brand]?.isConnected() == true
    }

    private val statusManager = PrinterStatusManager.instance

    fun updateTask(taskId: String?, printSn: String) {
        statusManager.updateTask(taskId, printSn)
    }

    fun cancelTask(taskId: String?) {
        statusManager.removeTask(taskId)
    }

    const val MAX_CONNECT_RETRY = 3

    /**
     * Shared by every retry chain. write resets it to 0, and each failed usb or bluetooth attempt
     * adds 1. Counts 1 to 3 trigger a retry and count 4 reports instead, so one write makes at
     * most four connect attempts.
     */
    var connectFailCount = 0

    /**
     * An empty address is ignored. deviceAddress serves both as the connection key and as the
     * serial given to connectByType.
     */
    fun write(
        buffer: ByteArray,
        deviceAddress: String,
        printerTaskId: String?,
        connectType: String,
        autoFlush: Boolean
    ) {
        if (deviceAddress.isEmpty()) return

        scope.launch(singleThread) {
            connectFailCount = 0
            // writeData runs only when connectByType calls onDone, and it looks up the connection
            // by the same address.
            connectByType(connectType,deviceAddress){
                writeData(deviceAddress, printerTaskId, buffer, autoFlush)
            }
        }
    }

    /**
     * Only printer_type "lan", "usb" or "bluetooth" proceeds; any other value returns without
     * touching the status map. Each call opens a PrinterManager session, reads the status and
     * width, and always closes the session in finally. A connected entry here therefore records
     * the last status read rather than a session that stays open.
     */
    fun connectStarPrinter(
        printer: PrinterEntity,
        context: Context,
    ) {
        val starInterfaceType = when (printer.printer_type) {
            "lan" -> InterfaceType.Lan
            "usb" -> InterfaceType.Usb
            "bluetooth" -> InterfaceType.Bluetooth
            else -> return
        }
        val settings = StarConnectionSettings(starInterfaceType, printer.sn)

        val manager = PrinterManager(settings, context)
        // A Bluetooth interface, or autoSwitchInterface, requires nearby-device permission.
        // Without it the call returns before any status change.
        if ((starInterfaceType == InterfaceType.Bluetooth || settings.autoSwitchInterface)
            && !BluetoothHelper.hasConnectPermission()) {
            ToastUtils.showShort("PERMISSION ERROR: You have to allow Nearby devices to use the Bluetooth printer.")
            return
        }
        if (starInterfaceType == InterfaceType.Usb){
            UsbPrinterHelper.ensureUsbPermission(context)
        }
        // An already connected serial returns here, so repeated calls do not reopen the printer.
        if (PrinterStatusManager.instance.statusMap[printer.sn] == PrinterStatus.connected) {
            return
        }

        PrinterStatusManager.instance.statusMap[printer.sn] =
            PrinterStatus.connecting
        // A new scope is made for each call and is not stored, so this object cannot cancel it.
        val statusCheckScope = CoroutineScope(Dispatchers.Default + SupervisorJob())


        statusCheckScope.launch {
            try {
                manager.open().await()
                val info: PrinterInfo = manager.getStatusAsync().await()
                StarPrinterController.setDeviceWidth(printer.sn, info.detail.detectedPaperWidth)


                // The width is saved before this check, so a printer that reports an error (and is
                // marked disconnected) still updates the width in StarPrinterController.
                PrinterStatusManager.instance.statusMap[printer.sn] =
                    if (info.hasError) {
                        PrinterStatus.disconnected
                    } else {
                        PrinterStatus.connected
                    }


                if (info.hasError) {
                    // The check runs on Dispatchers.Default, so the message is posted to Main.
                    launch(Dispatchers.Main) {
                        ToastUtils.showLong("Please check the status of the star printer for any paper shortages or if the back cover is open.")
                    }
                }
            } catch (e: Exception) {
                // Any exception from open or from the status read ends with the serial marked
                // disconnected.
                PrinterStatusManager.instance.statusMap[printer.sn] =
                    PrinterStatus.disconnected
                launch(Dispatchers.Main) {
                    ToastUtils.showLong("Please check the status of the Star printer to determine if it is connected to another device." + e)
                }
            } finally {
                manager.disconnectAsync().await()
            }
        }

    }


    /**
     * A null or empty type, or a serial already connected (checked as "universal"), calls onDone
     * at once on the caller's thread. Any other type leaves onDone uncalled, so the pending write
     * sends nothing.
     */
    fun connectByType(type: String?, sn: String, onDone: () -> Unit) {
        if (type.isNullOrEmpty() || isConnected(sn, "universal")) {
            onDone.invoke()
            return
        }
        when (type) {
            "usb" -> {
                // Clearing both registries first stops getOrPut inside connectPrinter from reusing
                // an old SnConnection.
                disconnect(sn)
                connectPrinterAsync(PrinterEntity(sn = sn), {
                    invokeCallback(onDone)
                },{
                    retryUsbConnect(type,sn,onDone)
                })
            }

            "bluetooth" -> {
                disconnect(sn)
                // If the device list is null or has no address equal to sn, no connect starts and
                // onDone is never called. A failed connect retries, and onDone is handed over
                // unchanged.
                val devices = BluetoothHelper.getBondedDevices()
                devices?.forEach { device ->
                    if (device.address == sn) {
                        PrinterHelper.connectBluetoothDevice(device, onConnected = onDone, onFailed = {
                            retryBluetoothConnect(type,sn,onDone)
                        })
                    }
                }
            }
            else -> Unit
        }
    }
    private fun invokeCallback(onDone: () -> Unit) {
            onDone.invoke()
    }
    /**
     * Each failure raises the shared counter. Because write resets it, the limit applies per write
     * and not per device.
     */
    private fun retryUsbConnect(
        type: String?,
        sn: String,
        onDone: () -> Unit
    ) {
        connectFailCount++
        if (connectFailCount <= MAX_CONNECT_RETRY) {
            connectByType(type, sn, onDone)
        } else {
            // 超过最大重试次数，上报错误
            ErrorReporter.report(
                event = "print",
                data = mapOf(
                    "func" to "PrinterService.checkUsbBlueToothPrintConnectStatus",
                    "msg" to "connect failed count exceed",
                    "deviceSn" to sn
                ),
                upload = true
            )
        }
    }
    private fun retryBluetoothConnect(
        type: String?,
        sn: String,
        onDone: () -> Unit
    ) {
        connectFailCount++
        if (connectFailCount <= MAX_CONNECT_RETRY) {
            connectByType(type, sn, onDone)
        } else {
            // 超过最大重试次数，上报错误
            ErrorReporter.report(
                event = "print",
                data = mapOf(
                    "func" to "PrinterService.checkUsbBlueToothPrintConnectStatus",
                    "msg" to "connect failed count exceed",
                    "deviceSn" to sn
                ),
                upload = true
            )
        }
    }
    /**
     * A second call for an address whose connect is still running returns here without calling
     * either callback.
     */
    fun connectBluetooth(
        device: BluetoothDevice,
        onFail: (() -> Unit)? = null,
        onSuccess: (() -> Unit)? = null
    ) {
        if (!connecting.add(device.address)) {
            LogUtils.e("${device.address}: already connecting, skip")
            return
        }
        ThreadUtils.getFixedPool(3).execute{
            connectBluetoothDevice(device,onFail,onSuccess)
        }
    }
    /**
     * On the first attempt, the failure callback only drops the entry and logs; onFail is not
     * called. An exception thrown by connect sleeps the executor thread for 1500 ms and tries once
     * more with a new BluetoothConnection. That second connect gets only a success callback. If it
     * throws too, onFail runs, a failure event is emitted and the address is marked disconnected.
     */
    private fun connectBluetoothDevice(
        device: BluetoothDevice,
        onFail: (() -> Unit)?,
        onSuccess: (() -> Unit)?,
    ){
            try {
                val conn = connections.getOrPut(device.address) {
                    // 蓝牙连接
                    BluetoothConnection(device)
                }
                LogUtils.e("${device.address}: start connect")
                PrinterStatusManager.instance.statusMap[device.address] = PrinterStatus.connecting
                conn.connect({
                    PrinterStatusManager.instance.statusMap[device.address] = PrinterStatus.connected
                    onSuccess?.invoke()
                    notifySuccess()
                    LogUtils.e("${device.address}: connect succeed")
                },{
                    connections.remove(device.address)
                    LogUtils.e("${device.address}: connect fail, will retry")
                })
            } catch (e: Exception) {
                LogUtils.e("${device.address}: connect fail  e=${e.message}")
                // 出错时确保清理资源
                connections.remove(device.address)
                try {
                    // 延迟1500ms后重试
                    Thread.sleep(1500)
                    val connection = BluetoothConnection(device)
                    connections[device.address] = connection
                    LogUtils.e("${device.address}: retry connect")
                    PrinterStatusManager.instance.statusMap[device.address] = PrinterStatus.connecting
                    connection.connect({
                        PrinterStatusManager.instance.statusMap[device.address] = PrinterStatus.connected
                        onSuccess?.invoke()
                        notifySuccess()
                        LogUtils.e("${device.address}: retry connect succeed")
                    })
                } catch (e: Exception) {
                    connections.remove(device.address)
                    onFail?.invoke()
                    reportConnectFailed()
                    LogUtils.e("${device.address}: retry connect fail  e=${e.message}")
                    PrinterStatusManager.instance.statusMap[device.address] = PrinterStatus.disconnected
                }

            } finally {
                connecting.remove(device.address)
            }
    }
    /**
     * The key is the write time in milliseconds and the value is deviceSn and printerTaskId joined
     * with no separator.
     */
    val writeTasks = ConcurrentHashMap<Long, String>()
    init {
        // Every five minutes, drop write records older than ten minutes
        scope.launch {
            while (true) {
                if (writeTasks.isNotEmpty()) {
                    writeTasks.keys
                        .filter { System.currentTimeMillis() - it > 600000 }
                        .forEach { writeTasks.remove(it) }
                }
                delay(5 * 60 * 1000)
            }
        }

    }
    private fun reportConnectFailed() {
        // emit suspends, so it is launched on the UI scope, and callers on executor threads do not
        // wait for it.
        PrinterService.getUiScope().launch {
            PrintStateFlows.errorFlow.emit("failed")
        }
    }
    private fun notifySuccess() {
        PrinterService.getUiScope().launch {
            PrintStateFlows.errorFlow.emit("success")
        }
    }
    /**
     * If there is no connection under deviceSn, the call returns silently. With a task id, the
     * bytes are written only if the pair is not yet recorded, and updateTask is scheduled one
     * second later either way. Without a task id, the write is reported and then sent with the
     * default flush.
     */
    private fun writeData(
        deviceSn: String,
        printerTaskId: String?,
        bytes: ByteArray,
        autoFlush: Boolean
    ) {
        val conn = connections[deviceSn] ?: return
        try {
            if (!printerTaskId.isNullOrEmpty() && printerTaskId.isNotEmpty()) {
                // 写入打印数据
                if (!writeTasks.values.contains(deviceSn + printerTaskId)) {
                    conn.write(bytes)
                    conn.flushWrites(autoFlush)
                    // The pair is recorded only after write and flush return. If either throws,
                    // the pair stays unrecorded and a later call with the same ids writes again.
                    writeTasks[System.currentTimeMillis()] = deviceSn + printerTaskId
                }
                scope.launch {
                    delay(1000)
                    updateTask(printerTaskId, deviceSn)
                }
            } else {
                // printData shows up to the first 10 bytes as unsigned hex; the bytes 10 and -1,
                // for example, become "0x0A 0xFF".
                ErrorReporter.report(
                    "print",
                    mapOf(
                        "func" to "PrinterService.write",
                        "msg" to "no taskId",
                        "deviceSn" to deviceSn,
                        "printerTaskId" to printerTaskId,
                        "printData" to bytes.take(10).joinToString(" ") { "0x%02X".format(it) }
                    ),
                )
                conn.write(bytes)
                conn.flushWrites()

            }
        } catch (e: Exception) {
            ErrorReporter.report(
                "print",
                mapOf(
                    "func" to "PrinterService.write",
                    "msg" to "catch exception",
                    "deviceSn" to deviceSn,
                    "printerTaskId" to printerTaskId,
                    "printData" to bytes.take(10).joinToString(" ") { "0x%02X".format(it) }
                ),
                upload = true
            )
            e.printStackTrace()
            // On failure the task is removed from statusManager rather than updated.
            cancelTask(printerTaskId)
        }
    }

}
