/*
 * Reads status from a USB channel by polling. readResponse calls readPacket every 10 ms until it
 * yields a status or the timeout passes, and then throws a logged timeout exception. readPacket
 * drains chunks, parses each with a fresh EnabledEmulation parser and reports the last successful
 * state. discard sends a polled command through CommandSender, and flushPort drains pending input
 * by running readPacket and ignoring its result.
 */
package printer.response

import app.receipt.parser.EnabledEmulation
import log.Logger
import bluetooth.port.UsbPrinterChannel
import com.starmicronics.stario10.StarIO10CommunicationException
import com.starmicronics.stario10.internal.StarIO10ErrorMessage
import com.starmicronics.stario10.internal.commandparser.ParseResult
import printer.command.CommandSender
import printer.model.PrinterInfo
import util.Stopwatch

internal class PollingResponseReader(rawPort: UsbPrinterChannel) :
    PrinterCommandBase(rawPort) {

    private fun sendCommand(timeout: Int) {
        CommandSender(this).sendPolled(timeout)
    }

    override fun flushPort() {
        readPacket()
    }

    override fun discard(timeout: Int) {
        sendCommand(timeout)
    }

    override fun readResponse(timeout: Int): PrinterInfo {
        val stopwatch = Stopwatch()
        stopwatch.start()
        var printerInfo: PrinterInfo?
        // Poll until a status arrives or the timeout has elapsed
        while (true) {
            printerInfo = readPacket()
            // The timeout is checked after the read, so a zero timeout still gets one readPacket
            // attempt.
            if (printerInfo != null || timeout <= stopwatch.elapsed()) {
                break
            }
            Thread.sleep(10)
        }
        if (printerInfo != null) {
            return printerInfo
        }
        StarIO10CommunicationException(StarIO10ErrorMessage.RequestTimedOut.message()).let {
            Logger.of(this).log { Logger.describe(it) }
            throw it
        }
    }

    override fun readResponseDefault(timeout: Int): PrinterInfo {
        return readResponse(timeout)
    }

    @Suppress("NestedBlockDepth")
    fun readPacket(): PrinterInfo? {
        var status: PrinterInfo? = null
        var data = listOf<Byte>()
        var readCnt = 0
        var parseCnt = 0
        do {
            val parser = EnabledEmulation(responseBuffer())
            data = readChunk(1024)
            val parseResult = parser.parse(data, data.size)
            readCnt = parseResult.range.upper - parseResult.range.lower
            if (parseResult.result == ParseResult.Success) {
                parseCnt++
                status = parser.state
            }
        } while (data.isNotEmpty() && !(readCnt == data.size && parseCnt >= 2))

        return status
    }
}
