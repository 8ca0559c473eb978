/*
 * Stand-in for the StarIO10 SDK's set of commands of one printer model over one open link (the
 * SDK is not served by the registry this project builds from): the link, the model, and the part
 * that sends the commands, as CommandSetFactory puts them together.
 */
package printer.model

import com.starmicronics.stario10.StarPrinterModel
import printer.response.PrinterTransport

class CommandSet(
    val port: PrinterTransport,
    val model: StarPrinterModel,
    val printerControl: PrinterControl,
)

object CommandSetFactory {
    fun create(port: PrinterTransport, model: StarPrinterModel, printerControl: PrinterControl): CommandSet =
        CommandSet(port, model, printerControl)
}
