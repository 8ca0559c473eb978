/*
 * A receipt printer on the local network, reached by TCP at its IP address (the printer's serial)
 * on the raw-print port. Connecting, sending and closing run one after another on this printer's
 * own thread, so jobs leave in the order they were sent. A send on a closed link opens it first;
 * a failed write marks the printer disconnected, records it in PrinterStatusManager and reports
 * the lost job.
 */
package printer

import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import com.fensaren.project_common.new_printer.model.PrintDataModel
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import reporting.ErrorReporter
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

open class LanPrinterConnection(val printerInfo: PrinterInfoModel) : PrinterConnection {

    companion object {
        /** The raw-print (JetDirect) port of network printers; a setting so it can be pointed elsewhere. */
        @Volatile
        var port: Int = 9100

        @Volatile
        var connectTimeoutMs: Int = 3000
    }

    private val worker = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "printer-${printerInfo.sn}").apply { isDaemon = true }
    }

    /** Jobs sent but not yet written. */
    private val pending = AtomicInteger(0)

    @Volatile
    private var state = PrinterStatus.disconnected

    private var link: AutoCloseable? = null
    private var output: OutputStream? = null

    /** Opens the link and returns the stream that print bytes are written to. */
    protected open fun open(): Pair<AutoCloseable, OutputStream> {
        val socket = Socket()
        socket.connect(InetSocketAddress(printerInfo.sn, port), connectTimeoutMs)
        return socket to socket.getOutputStream()
    }

    private fun setState(value: PrinterStatus) {
        state = value
        PrinterStatusManager.instance.statusMap[printerInfo.sn] = value
    }

    /** Runs on the worker thread. */
    private fun ensureOpen() {
        if (output != null) return
        setState(PrinterStatus.connecting)
        try {
            val (newLink, stream) = open()
            link = newLink
            output = stream
            setState(PrinterStatus.connected)
        } catch (e: Exception) {
            setState(PrinterStatus.disconnected)
            throw e
        }
    }

    /** Runs on the worker thread. */
    private fun close() {
        try {
            output?.flush()
        } catch (_: Exception) {
        }
        try {
            link?.close()
        } catch (_: Exception) {
        }
        link = null
        output = null
    }

    override fun connect(onFail: (Exception) -> Unit, connectSuc: () -> Unit) {
        worker.execute {
            try {
                ensureOpen()
            } catch (e: Exception) {
                onFail(e)
                return@execute
            }
            connectSuc()
        }
    }

    override fun disconnect() {
        worker.execute {
            close()
            setState(PrinterStatus.disconnected)
        }
    }

    override fun send(data: PrintDataModel) {
        val bytes = data.data ?: return
        pending.incrementAndGet()
        worker.execute {
            try {
                ensureOpen()
                output!!.write(bytes)
                output!!.flush()
            } catch (e: Exception) {
                close()
                setState(PrinterStatus.disconnected)
                ErrorReporter.report(
                    "print", mapOf(
                        "func" to "LanPrinterConnection.send",
                        "msg" to (e.message ?: e.toString()),
                        "sn" to printerInfo.sn,
                        "printerTaskId" to data.printerTaskId,
                    ),
                    upload = true
                )
            } finally {
                pending.decrementAndGet()
            }
        }
    }

    override fun isBusy(): Boolean = pending.get() > 0

    override fun status(): PrinterStatus = state
}
