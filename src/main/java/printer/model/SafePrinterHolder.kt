/*
 * Builds a PrinterDevice from the given parts and keeps it in printer. If the constructor throws,
 * for example for a model PrinterDevice rejects, the exception is swallowed and printer stays
 * null, so readers must check it before use.
 */
package printer.model

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import printer.model.PrinterControl
import printer.response.PrinterTransport
import kotlinx.coroutines.sync.Mutex

internal class SafePrinterHolder(
    port: PrinterTransport,
    information: StarPrinterInformation,
    printerControl: PrinterControl,
    context: Context,
    scope: CoroutineScope,
    mutex: Mutex,
) {
    var printer: PrinterDevice? = null

    init {
        try {
            printer =
                PrinterDevice(
                    port = port,
                    information = information,
                    printerControl = printerControl,
                    context = context,
                    scope = scope,
                    mutex = mutex,
                )
        } catch (e: Exception) {
        }
    }
}
