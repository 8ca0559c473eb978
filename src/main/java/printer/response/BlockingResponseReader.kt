/*
 * Reads a printer status from a USB channel without sending a request first. readResponse parses
 * what the channel delivers with ErrorParser and keeps the last status that parsed. It turns a
 * timeout, or the lack of any status, into a logged StarIO10CommunicationException. discard does
 * nothing, and readResponseDefault delegates to readResponse.
 */
package printer.response

import app.receipt.parser.ErrorParser
import log.Logger
import bluetooth.port.UsbPrinterChannel
import com.starmicronics.stario10.StarIO10CommunicationException
import com.starmicronics.stario10.internal.StarIO10ErrorMessage
import com.starmicronics.stario10.internal.commandparser.ParseResult
import printer.model.PrinterInfo
import util.Stopwatch

internal open class BlockingResponseReader(override val port: UsbPrinterChannel) : PrinterCommandBase(port) {

    override fun discard(timeout: Int) {
        // Not Read:Pass
    }

    override fun readResponse(timeout: Int): PrinterInfo {
        val parser = ErrorParser()
        val data = mutableListOf<Byte>()

        val stopwatch = Stopwatch()
        stopwatch.start()

        var printerInfo: PrinterInfo? = null
        // There are at most five passes. Each pass parses only the chunk it just read, since data
        // is cleared afterwards, and a later success replaces an earlier status.
        for (i in 0..4) {
            data.addAll(port.readChunk(1024))
            if (data.isNotEmpty()) {
                val parseResult = parser.parse(data, data.count())
                if (parseResult.result == ParseResult.Success) {
                    printerInfo = parser.printerInfo
                }
            }
            data.clear()
            // This is checked after every pass, whether or not a status was found. A timeout
            // shorter than the reads plus the 10 ms sleeps ends the passes early, keeping a status
            // already parsed, and throws only when none was.
            if (timeout < stopwatch.elapsed()) {
                if (printerInfo != null) break
                StarIO10CommunicationException(StarIO10ErrorMessage.RequestTimedOut.message()).let {
                    Logger.of(this).log { Logger.describe(it) }
                    throw it
                }
            } else {
                Thread.sleep(10)
            }
        }

        printerInfo?.let {
            return it
        } ?: run {
            StarIO10CommunicationException(StarIO10ErrorMessage.BadResponseFromDevice.message()).let {
                Logger.of(this).log { Logger.describe(it) }
                throw it
            }
        }
    }

    override fun readResponseDefault(timeout: Int): PrinterInfo {
        return readResponse(timeout)
    }
}
