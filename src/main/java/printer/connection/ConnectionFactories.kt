/*
 * Picks the connection class for a printer port by checking the port's runtime type, and passes
 * the Android context to the two USB variants. Any other port type is logged and then rejected
 * with an unknown-error exception.
 */
package printer.connection

import android.content.Context
import com.starmicronics.stario10.StarIO10UnknownException
import com.starmicronics.stario10.internal.StarIO10ErrorMessage
import log.Logger
import bluetooth.port.BluetoothPort
import bluetooth.port.LanPort
import bluetooth.port.BasePort
import ports.SerialPort
import bluetooth.port.SimplePort
import bluetooth.port.UsbPrinterChannel

internal abstract class ConnectionFactories {

    companion object {

        fun create(port: BasePort, context: Context): BaseConnection {
            return when (port) {
                is LanPort -> TcpConnection(port)
                is SerialPort -> SerialConnection(port)
                is BluetoothPort -> BluetoothConnection(port, context)
                is UsbPrinterChannel -> UsbConnection(port, context)
                is SimplePort -> UsbAccessoryConnection(port, context)
                else -> StarIO10UnknownException(StarIO10ErrorMessage.unknownMessage()).also {
                    Logger.of(this).log { Logger.describe(it) }
                }.let { throw it }
            }
        }
    }
}
