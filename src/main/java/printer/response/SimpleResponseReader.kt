/*
 * Reads status from a SimplePort by sending a built status command and parsing the reply. discard
 * is a no-op, so readResponse clears pending input with flushPort before dispatching, and
 * readResponseDefault delegates to it.
 */
package printer.response

import app.receipt.parser.EnabledEmulation
import bluetooth.port.SimplePort
import printer.command.CommandBuilder
import printer.model.PrinterInfo
import printer.util.ResponseDispatcher

internal open class SimpleResponseReader(override val port: SimplePort) : PrinterCommandBase(port) {

    override fun discard(timeout: Int) {
        // Not Read:Pass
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
