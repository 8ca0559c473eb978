/*
 * Bundles a printer's transport, information, control and scope parts, and derives a command set
 * and a feature flag from the model when it is constructed.
 */
package printer.model

import android.content.Context
import printer.model.CommandSet
import printer.model.CommandSetFactory
import com.starmicronics.stario10.StarIO10Exception
import com.starmicronics.stario10.StarPrinterModel
import com.starmicronics.stario10.internal.printerspec.PrinterSpec
import kotlinx.coroutines.CoroutineScope
import printer.model.PrinterControl
import printer.response.PrinterTransport
import printer.connection.getInterfaceSpec
import kotlinx.coroutines.sync.Mutex

@Suppress("MemberVisibilityCanBePrivate")
internal class PrinterDevice @Throws(StarIO10Exception::class) constructor(
    val port: PrinterTransport,
    val information: StarPrinterInformation,
    val printerControl: PrinterControl,
    val context: Context,
    val scope: CoroutineScope,
    var mutex: Mutex,
) {
    var name = ""
    /**
     * False when no interface spec exists for the model, or when the spec reports it is
     * unsupported.
     */
    val hasFeature = information.model.getInterfaceSpec()?.isSupported() ?: false
    var printerSpec: PrinterSpec = PrinterSpec.UNKNOWN
    val commandSet: CommandSet = CommandSetFactory.create(port, information.model, printerControl)
    val timeoutMillis = 5_000

    /**
     * Throws StarIO10Exception for TSP100LAN, TSP100ECO and CD5. Init blocks run in declaration
     * order, so the property initializers above, including CommandSetFactory.create, have already
     * run by then.
     */
    init {
        if (information.model == StarPrinterModel.TSP100LAN ||
            information.model == StarPrinterModel.TSP100ECO ||
            information.model == StarPrinterModel.CD5
        ) {
            throw StarIO10Exception("")
        }
    }
}
