/*
 * Reads printer status over a LAN port in one of two modes, chosen once in init from the device
 * model name. For the matched model the printer sends status on its own. fillBuffers drains the
 * port and splits the stream into parsed frames. It records the newest state in automaticStatus
 * and queues each frame's payload in parseBuffer, which readBytes, readRange and readChunk serve
 * from. For other models readResponse asks for status, either on the main port or on a second
 * connection. discard either dispatches a response parser or sends a command.
 */
package printer.response

import android.util.Range
import app.receipt.parser.DisabledEmulation
import app.receipt.parser.EnabledEmulation
import log.Logger
import bluetooth.port.LanPort
import com.starmicronics.stario10.StarIO10Exception
import com.starmicronics.stario10.StarIO10InUseException
import com.starmicronics.stario10.internal.StarIO10ErrorMessage
import com.starmicronics.stario10.internal.commandparser.ParseResult
import com.starmicronics.stario10.internal.util.ControlChar
import printer.command.CommandBuilder
import printer.command.CommandSender
import printer.command.StatusCommandBuilder
import printer.model.PrinterInfo
import util.ByteQueue
import printer.util.ResponseDispatcher
import util.Stopwatch

internal class StatusStreamReader(override val port: LanPort, private val useMainPort: Boolean) : PrinterCommandBase(port) {
    /**
     * This must be assigned, by discard or by a successful parse in fillBuffers, before
     * readResponse reads it on the matched model. Otherwise Kotlin throws for the unset lateinit.
     */
    lateinit var automaticStatus: PrinterInfo
    /**
     * Raw bytes drained from the port that a successful parse has not yet consumed.
     */
    private val readBuffer = ByteQueue()
    /**
     * Payloads of parsed frames, served to the read overrides.
     */
    private val parseBuffer = ByteQueue()
    private var isHe05Model = false

    init {
        // isHe05Model stays false if deviceInfo or its modelName is null.
        port.deviceInfo?.let {
            it.modelName?.contains("IFBD-HE05/06")?.let {
                if (it) {
                    this.isHe05Model = true
                }
            }
        }
    }

    private fun sendCommand(timeout: Int) {
        CommandSender(this).send(timeout)
    }

    override fun readBytes(timeout: Int): List<Byte> {
        fillBuffers()
        return parseBuffer.take(timeout).toList()
    }

    override fun clearBuffers() {
        super.clearBuffers()
        readBuffer.clear()
        parseBuffer.clear()
    }

    override fun readRange(range: Range<Int>): List<Byte> {
        fillBuffers()
        return parseBuffer.take(range).toList()
    }

    override fun readChunk(timeout: Int): List<Byte> {
        fillBuffers()
        return parseBuffer.take(timeout).toList()
    }

    override fun discard(timeout: Int) {
        if (isHe05Model) {
            val stopwatch = Stopwatch().apply {
                start()
            }
            val parser = DisabledEmulation(responseBuffer())

            try {
                // The dispatch gets only the remaining time. Any failure here is reported as the
                // device being in use by another host.
                ResponseDispatcher.dispatch(port, parser, (timeout - stopwatch.elapsed().toInt()), false)
            } catch (e: Exception) {
                StarIO10InUseException(StarIO10ErrorMessage.TheDeviceIsInUseByAnotherHost.message()).let {
                    Logger.of(this).log { Logger.describe(it) }
                    throw it
                }
            }
            automaticStatus = parser.state
        } else {
            sendCommand(timeout)
        }
    }

    override fun readResponse(timeout: Int): PrinterInfo {
        if (isHe05Model) {
            fillBuffers()
            return automaticStatus
        } else {
            val stopwatch = Stopwatch()
            stopwatch.start()

            flushPort()

            val parser = EnabledEmulation(responseBuffer())
            if (useMainPort) {
                parser.commands = (CommandBuilder.build().toList())
                ResponseDispatcher.dispatch(port, parser, timeout - stopwatch.elapsed().toInt())
                return parser.state
            } else {
                // Query the status over a separate connection, retrying until the timeout runs out
                while (true) {
                    try {
                        // A second LanPort at the same address on port 9101, carrying the main
                        // port's deviceInfo. Each attempt gets only the time left.
                        LanPort(port.ipAddress, 9101).apply {
                            try {
                                deviceInfo = port.deviceInfo
                                setTimeout(timeout - stopwatch.elapsed().toInt())
                                parser.commands = (StatusCommandBuilder.build().toList())
                                ResponseDispatcher.dispatch(this, parser, timeout - stopwatch.elapsed().toInt())
                            } finally {
                                close()
                            }
                        }
                        break
                    } catch (e: StarIO10Exception) {
                        // Retries every 100 ms while time remains. For example, with timeout 3000
                        // a failure at 3050 ms leaves -50, so the exception is rethrown.
                        if (timeout - stopwatch.elapsed().toInt() < 0) {
                            throw e
                        } else {
                            Thread.sleep(100)
                        }
                    }
                }
                // Calls wakeUp on the main port with the remaining time before returning the
                // parsed state.
                port.wakeUp(listOf(ControlChar.NULL.value), timeout - stopwatch.elapsed().toInt())
                return parser.state
            }
        }
    }

    override fun readResponseDefault(timeout: Int): PrinterInfo {
        return readResponse(timeout)
    }

    private fun fillBuffers() {
        // Drains the port until a chunk comes back empty.
        while (true) {
            val data = super.readChunk(1024)
            if (data.isEmpty()) {
                break
            }

            readBuffer.add(data)
        }

        val data = readBuffer.peek(readBuffer.size())
        val parseData = data.toByteArray()
        val list = mutableListOf<Byte>()
        // Grows a candidate frame one byte at a time. An incomplete result keeps accumulating, and
        // a failure drops the candidate. A success or a failure consumes the candidate's length
        // from the front of readBuffer.
        parseData.forEach {
            list.add(it)
            val parser = EnabledEmulation(responseBuffer())
            val parseResult = parser.parse(list, list.size)
            if (parseResult.result == ParseResult.Success) {
                automaticStatus = parser.state
                parseBuffer.add(parser.payload)
                readBuffer.take(Range(0, list.size))
                list.clear()
            } else if (parseResult.result == ParseResult.Failure) {
                readBuffer.take(Range(0, list.size))
                list.clear()
            }
        }
    }
}
