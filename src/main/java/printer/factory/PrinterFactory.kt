/*
 * Makes and opens the port for one way of reaching a printer: a LAN socket (with further IP
 * addresses to try after the identifier), a Bluetooth LE link through the print service, or a USB
 * device. create hands back the port only once it is open; release and close let it go again.
 */
package printer.factory

import android.content.Context
import bluetooth.port.BasePort
import bluetooth.port.LanPort
import bluetooth.port.PrintServicePort
import bluetooth.port.UsbPrinterChannel
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarIO10ArgumentException
import com.starmicronics.stario10.internal.StarIO10ErrorMessage
import log.Logger
import printer.response.PrinterTransport

internal object PrinterFactory {

    fun create(
        type: InterfaceType,
        identifier: String,
        timeout: Int,
        context: Context,
        ipAddresses: List<String>? = null,
    ): BasePort {
        val port = when (type) {
            InterfaceType.Lan -> LanPort(identifier, aliases = ipAddresses)
            InterfaceType.BluetoothLE -> PrintServicePort(identifier, context)
            InterfaceType.Usb -> UsbPrinterChannel(identifier, context)
            else -> {
                val e = StarIO10ArgumentException(StarIO10ErrorMessage.NotSupportedInterface.message())
                Logger.of(this).log { Logger.describe(e) }
                throw e
            }
        }
        try {
            port.connect(timeout)
        } catch (e: Exception) {
            // A port that failed half-way is closed before the failure goes on.
            try {
                port.close()
            } catch (ignored: Exception) {
            }
            throw e
        }
        return port
    }

    fun release(port: BasePort) {
        port.release()
    }

    fun close(transport: PrinterTransport) {
        release(transport.port)
    }
}
