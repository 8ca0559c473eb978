/*
 * Hands out one Star PrinterManager per printer serial, so the print jobs and drawer kicks of a
 * printer (each run under StarPrinterController's mutex for that serial) share it; a request with other
 * connection settings for the serial (say Bluetooth instead of LAN) replaces it.
 */
package app.starprinter

import com.blankj.utilcode.util.Utils
import com.starmicronics.stario10.StarConnectionSettings
import printer.model.PrinterManager
import java.util.concurrent.ConcurrentHashMap

object StarConnectionFactory {
    private val printers = ConcurrentHashMap<String, PrinterManager>()

    internal fun getPrinter(deviceSn: String, settings: StarConnectionSettings): PrinterManager =
        printers.compute(deviceSn) { _, current ->
            if (current != null && current.connectionSettingsValue() == settings) current
            else PrinterManager(settings, Utils.getApp())
        }!!
}
