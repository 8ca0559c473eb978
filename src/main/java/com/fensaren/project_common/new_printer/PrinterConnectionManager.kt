/*
 * Keeps one PrinterConnection per printer serial string and routes connect calls, status checks
 * and print jobs to it. Each entry point looks up connections by sn; if none exists, it builds one
 * in createConnection under connectionLock and stores it. So the first PrinterInfoModel seen for a
 * serial decides the connection class for all later calls. connectAsync connects on a background
 * coroutine, checkConnected only reads the cached status, and sendData hands data straight to the
 * connection.
 */
package com.fensaren.project_common.new_printer

import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import com.fensaren.project_common.new_printer.model.PrintDataModel
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import java.util.concurrent.ConcurrentHashMap
import printer.GenericPrinterConnection
import printer.LanPrinterConnection
import printer.PrinterConnection

object PrinterConnectionManager {
    // 每台打印机连接实例缓存
    val connections: MutableMap<String, PrinterConnection> = ConcurrentHashMap()
    private val connectionLock = Any()
    /**
     * SupervisorJob keeps one failed launch from cancelling other connection attempts in this
     * scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private val statusManager = PrinterStatusManager.getInstance()

    private val mutex = Mutex()


    private fun createConnection(printerInfo: PrinterInfoModel): PrinterConnection? {
        // Branch order decides precedence: brand "brother" wins over any command type. A
        // universal_receipt printer gets a LAN connection only when connectType is lan, and gets
        // the no-op Fallback otherwise. Every branch returns an instance, so the cached value is
        // always non-null.
        return when {
            printerInfo.brandName == "brother" -> GenericPrinterConnection(printerInfo)
            printerInfo.printerCommandType == "tspl" -> GenericPrinterConnection(printerInfo)
            printerInfo.printerCommandType == "universal_receipt" -> {
                when (printerInfo.connectType) {
                    PrinterConnectType.lan -> LanPrinterConnection(printerInfo)
                    else -> FallbackPrinterConnection()
                }
            }

            else -> NullPrinterConnection()
        }
    }

    fun isConnected(snString: String): Boolean {
        if (connections.isEmpty()) return false
        return connections[snString]?.status() == PrinterStatus.connected
    }


    fun isBusy(snString: String): Boolean {
        if (connections.isEmpty()) return false
        return connections[snString]?.isBusy() ?: false
    }

    fun connect(sn: String, type: String, brand: String, onSuccess: () -> Unit, onFail: () -> Unit) {
        val printerInfo = PrinterInfoModel(
            sn = sn,
            connectType = PrinterConnectType.valueOfSafe(type, sn),
            brandName = brand
        )
        connectAsync(printerInfo, false, onSuccess, onFail)
    }

    // 在协程中异步建立连接，结果通过回调返回
    fun connectAsync(
        printerInfo: PrinterInfoModel, connectAndClose: Boolean, onSuccess: () -> Unit, onFail: () -> Unit
    ) {
        // Runs on Dispatchers.Default, and the callbacks are not switched to the main thread here,
        // so any UI work in them must post itself.
        scope.launch {
            // 快速路径检查

            val connection = connections[printerInfo.sn] ?: synchronized(connectionLock) {

                // 双重检查锁定
                connections[printerInfo.sn] ?: createConnection(printerInfo)?.also {
                    connections[printerInfo.sn] = it
                }
            }

            if (connection != null) {
                // The first lambda is the failure callback, and its Exception is dropped. The
                // second is success; after it, connectAndClose disconnects at once so the link
                // does not stay open.
                connection.connect({
                    onFail()
                }, {
                    onSuccess()
                    if (connectAndClose) {
                        connection.disconnect()
                    }
                })
            } else {
                onFail()
            }
        }
    }

    fun checkConnected(
        printerInfo: PrinterInfoModel, connectAndClose: Boolean, onSuccess: () -> Unit, onFail: () -> Unit
    ) {
        // Does not try to connect. A connection created here is in whatever state its class
        // reports; the no-op classes report disconnected, so onFail runs.
        val connection = connections[printerInfo.sn] ?: synchronized(connectionLock) {
            connections[printerInfo.sn] ?: createConnection(printerInfo)?.also {
                connections[printerInfo.sn] = it
            }
        }
        val status = connection?.status()


        if (status == PrinterStatus.connected) {

            onSuccess()
            if (connectAndClose) {
                connection?.disconnect()
            }
        } else {
            onFail()
        }
    }

    fun sendData(
        printerInfo: PrinterInfoModel, data: PrintDataModel, enqueueKey: String? = ""
    ) {

        // 快速路径检查
        val connection = connections[printerInfo.sn] ?: synchronized(connectionLock) {
            connections[printerInfo.sn] ?: createConnection(printerInfo)?.also {
                connections[printerInfo.sn] = it
            }
        }

        var tempData = data

        // A non-empty enqueueKey only fills an empty printerTaskId. Key "A" with a null taskId
        // gives "A", while taskId "B" stays "B". The default empty key leaves data unchanged.
        when {
            // 用外部指定key
            !enqueueKey.isNullOrEmpty() -> {
                if(tempData.printerTaskId.isNullOrEmpty()){
                    tempData = tempData.copy(printerTaskId = enqueueKey)
                }
            }
        }

        // Data is sent whatever the connection's status. createConnection never yields null, so
        // the assertion holds.
        connection!!.send(tempData)


    }
}
