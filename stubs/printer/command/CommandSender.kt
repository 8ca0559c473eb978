/*
 * Stand-in for the StarIO10 SDK's part that sends command bytes to an open printer (the SDK is not
 * served by the registry this project builds from): it writes them through the printer's link
 * within the time given. A Star printer is a device; what it does with the bytes is its own.
 */
package printer.command

import com.starmicronics.stario10.StarPrinterModel
import printer.model.PrinterControl
import printer.response.PrinterTransport

class CommandSender(private val transport: PrinterTransport) : PrinterControl {
    /** Writes [commands], the bytes of a parsed job, within [timeout] milliseconds. */
    fun send(commands: List<Any>, timeout: Int) {
        transport.write(commands.filterIsInstance<Byte>(), timeout)
    }
}

object CommandSenderFactory {
    fun create(transport: PrinterTransport, model: StarPrinterModel): CommandSender = CommandSender(transport)
}
