/*
 * Requests and reads status over a USB channel, and discard sends a command through CommandSender.
 * readResponse flushes the port and loads the built command into an EnabledEmulation parser. It
 * then dispatches with the full timeout and returns the parser's state.
 */
package printer.response

import app.receipt.parser.EnabledEmulation
import bluetooth.port.UsbPrinterChannel
import printer.command.CommandBuilder
import printer.command.CommandSender
import printer.model.PrinterInfo
import printer.util.ResponseDispatcher

internal open class SendAndReadCommand(override val port: UsbPrinterChannel) : PrinterCommandBase(port) {

    private fun sendCommand(timeout: Int) {
        CommandSender(this).send(timeout)
    }

    override fun discard(timeout: Int) {
        sendCommand(timeout)
    }

    override fun readResponse(timeout: Int): PrinterInfo {
        flushPort()
        val parser = EnabledEmulation(responseBuffer())
        parser.commands = (
            CommandBuilder.build().toList()
        )
        ResponseDispatcher.dispatch(port, parser, timeout)
        return parser.state
    }

    override fun readResponseDefault(timeout: Int): PrinterInfo {
        return readResponse(timeout)
    }
}
