/*
 * Keeps one PrinterConnection per printer serial and routes connect, status and print requests to
 * it. Each entry point looks the serial up in a shared concurrent map. On a miss it builds the
 * connection with createPrinter under a lock, so the first caller for a serial decides what is
 * cached. Connect attempts run on an IO scope whose supervisor job stops one failed launch from
 * cancelling the others; status checks and printing run on the caller's thread.
 */
package app.printer.tag2

import com.fensaren.project_common.new_printer.PrinterConnectType
import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import com.fensaren.project_common.new_printer.model.PrintDataModel
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import java.util.concurrent.ConcurrentHashMap

object PrinterManager {
    /**
     * No method here removes an entry, so whatever is first stored for a serial is reused by every
     * later call, a placeholder included.
     */
    private val printers: MutableMap<String, PrinterConnection> = ConcurrentHashMap()
    private val lock = Any()
    private val scope = CoroutineScope(SupervisorJob() +
            Dispatchers.IO)
    private val mutex = Mutex()
    val printerStatusManager = PrinterStatusManager.getInstance()
    /**
     * Picks by printer_command_type first and connectType second. tspl gives NewTagPrint, and
     * universal_receipt gives LanPrinter over lan and DisconnectedPrinter otherwise. Any other
     * type gives UnsupportedPrinter, so every branch returns a non-null object.
     */
    fun createPrinter(printerInfo: PrinterInfoModel,taskId: String = ""): PrinterConnection? {
        return when {
            printerInfo.printer_command_type == "tspl" -> {
                return NewTagPrint(printerInfo)
            }
            printerInfo.printer_command_type == "universal_receipt" -> {
                when(printerInfo.connectType) {
                    PrinterConnectType.lan -> {
                        return LanPrinter(printerInfo)
                    }
                    else -> {
                        return DisconnectedPrinter()
                    }
                }

            }
            // ... 其他类型
            else -> return UnsupportedPrinter()
        }
    }

    fun getPrinters(): Map<String, PrinterConnection> = printers
    fun isConnected(snString: String): Boolean {
        // Uses getStatus, while isReady uses the connection's isConnected; an unknown serial gives
        // false in both.
        return printers.isNotEmpty() && printers[snString]?.getStatus() == PrinterStatus.connected

    }

    fun isReady(snString: String): Boolean {
        return printers.isNotEmpty() && printers[snString] != null &&printers[snString]!!.isConnected()
    }

    // 连接外设方法
    fun connect(sn: String,type: String,onSuccess:  () -> Unit, onFail: () -> Unit,) {
        // valueOf throws if type is not the exact name of a PrinterConnectType constant.
        val printerInfoModel = PrinterInfoModel(sn, PrinterConnectType.valueOf(type))
        tryConnect(printerInfoModel,false,onSuccess,onFail)
    }

    fun tryConnect(printerInfo: PrinterInfoModel,withRetry: Boolean = false,
                   onSuccess: () -> Unit,
                   onFail: () -> Unit,) {
        scope.launch {
            var printer = printers[printerInfo.sn]
            if (printer == null) {
                // Reading the map again inside the lock stops two threads that both missed from
                // each creating and storing a connection for the same serial.
                synchronized(lock) {
                    printer = printers[printerInfo.sn]
                    if (printer == null) {
                        printer = createPrinter(printerInfo)
                        if (printer != null) {
                            // A null sn throws at the first lookup.
                            printers[printerInfo.sn!!] = printer!!
                        }
                    }
                }
            }
            // The failure callback goes first and success second, matching the connect signature;
            // the exception passed to the failure callback is dropped.
            printer?.connect({onFail()},{onSuccess()})
        }

    }
    // 检查是否处于连接状态
    fun checkConnected(printerInfo: PrinterInfoModel,withRetry: Boolean = false,onSuccess: () -> Unit,onFail: () -> Unit,) {
        var printer = printers[printerInfo.sn]
        if (printer == null) {
            synchronized(lock) {
                printer = printers[printerInfo.sn]
                if (printer == null) {
                    printer = createPrinter(printerInfo)
                    if (printer != null) {
                        printers[printerInfo.sn!!] = printer!!
                    }
                }
            }
        }
       if (printer?.getStatus() == PrinterStatus.connected) {
           onSuccess()
       } else {
           onFail()
       }
    }

    fun print(printerInfo: PrinterInfoModel, data: PrintDataModel,taskId: String = "") {
        var printer = printers[printerInfo.sn]
        if (printer == null) {
            synchronized(lock) {
                printer = printers[printerInfo.sn]
                if (printer == null) {
                    printer = createPrinter(printerInfo)
                    if (printer != null) {
                        printers[printerInfo.sn!!] = printer!!
                    }
                }
            }
        }
        // The assertion holds because createPrinter returns an object on every path; for the
        // placeholders, print does nothing.
        printer!!.print(data)
    }
    /**
     * Reports disconnected and ignores every call, so connect on it never invokes either callback.
     */
    class DisconnectedPrinter : PrinterConnection {
        override fun getStatus(): PrinterStatus {
            return PrinterStatus.disconnected
        }
        override fun print(data: PrintDataModel) {}
        override fun connect(onFail: (Exception) -> Unit, connectSuc: () -> Unit) {}
        override fun disconnect() {}
        override fun isConnected(): Boolean = false
    }
    class UnsupportedPrinter : PrinterConnection {
        override fun getStatus(): PrinterStatus {
            return PrinterStatus.disconnected
        }
        override fun print(data: PrintDataModel) {}
        override fun connect(onFail: (Exception) -> Unit, connectSuc: () -> Unit) {}
        override fun disconnect() {}
        override fun isConnected(): Boolean = false
    }

}
