/*
 * Stand-in for the StarIO10 SDK's link to an open Star printer (the SDK is not served by the
 * registry this project builds from). Bytes go through the port as they are. A status is asked
 * for with CommandBuilder's automatic status request (ESC ACK SOH) and read from the printer's
 * answer: the header byte gives the answer's length, and the bits of the following bytes are read
 * as the StarPRNT command manual lays them out.
 */
package printer.response

import bluetooth.port.BasePort
import com.starmicronics.stario10.StarPrinterEmulation
import com.starmicronics.stario10.StarPrinterModel
import com.starmicronics.stario10.StarIO10CommunicationException
import com.starmicronics.stario10.internal.StarIO10ErrorMessage
import printer.command.CommandBuilder
import printer.model.PrinterInfo
import util.Stopwatch

object PrinterTransportFactory {
    fun create(port: BasePort, emulation: StarPrinterEmulation, model: StarPrinterModel): PrinterTransport = PortTransport(port)

    private class PortTransport(override val port: BasePort) : PrinterTransport {
        override fun initialize(timeout: Int) {
            flush()
        }

        override fun fetchStatus(timeout: Int): PrinterInfo {
            val stopwatch = Stopwatch()
            stopwatch.start()
            flush()
            write(CommandBuilder.build(), timeout)
            val answer = mutableListOf<Byte>()
            while (stopwatch.elapsed() < timeout) {
                answer.addAll(read(1024))
                statusOf(answer)?.let { return it }
                Thread.sleep(10)
            }
            throw StarIO10CommunicationException(StarIO10ErrorMessage.RequestTimedOut.message())
        }

        override fun flush() {
            while (port.readChunk(1024).isNotEmpty()) {
            }
        }

        override fun write(data: List<Byte>, timeout: Int) {
            port.writeData(data, timeout)
        }

        override fun read(maxCount: Int): List<Byte> = port.readChunk(maxCount)

        override fun release() {
            port.release()
        }
    }

    /** The status in [answer], or null while it is not complete. */
    private fun statusOf(answer: List<Byte>): PrinterInfo? {
        if (answer.isEmpty()) return null
        val header = answer[0].toInt() and 0xff
        // Header bits 1-3 and bit 5 give the length of the whole answer; two header bytes come
        // before the four printer status bytes read here.
        val length = ((header shr 1) and 0x07) or ((header shr 2) and 0x08)
        if (length < 6 || answer.size < length) return null
        fun bit(index: Int, bit: Int) = (answer[index].toInt() shr bit) and 1 == 1
        val info = PrinterInfo()
        info.drawerOpenCloseSignal = bit(2, 2)
        val offline = bit(2, 3)
        info.coverOpen = bit(2, 5)
        info.detail.coverOpen = info.coverOpen
        info.detail.cutterError = bit(3, 3)
        info.paperNearEmpty = bit(5, 2)
        info.paperEmpty = bit(5, 3)
        info.detail.paperEmpty = info.paperEmpty
        info.hasError = offline || info.coverOpen || info.detail.cutterError || info.paperEmpty
        return info
    }
}
