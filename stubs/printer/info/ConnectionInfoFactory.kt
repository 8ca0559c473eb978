/*
 * Stand-in for the StarIO10 SDK's store of the ways each printer can be reached when it switches
 * interfaces by itself (the SDK is not served by the registry this project builds from). The
 * records are kept per identifier in the app's shared preferences. What an open link tells about
 * the printer is read from the names its port knows it by.
 */
package printer.info

import android.content.Context
import com.starmicronics.stario10.InterfaceType
import printer.model.ConnectionInfo
import printer.response.PrinterTransport

object ConnectionInfoFactory {
    private const val PREFERENCES = "printer_connection_info"

    /** The saved record for [info]'s identifier, else [info] itself; null when [info] is. */
    fun load(info: ConnectionInfo?, context: Context): ConnectionInfo? {
        val identifier = info?.identifierValue() ?: return info
        val saved = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(identifier, null)
            ?: return info
        val parts = saved.split('\n')
        if (parts.size != 4) return info
        return ConnectionInfo().apply {
            setLan(parts[0])
            setName(parts[1])
            setBluetooth(parts[2])
            setUsb(parts[3])
            setIdentifier(identifier)
            finish()
        }
    }

    fun save(info: ConnectionInfo, context: Context) {
        val identifier = info.identifierValue() ?: return
        val record = listOf(info.lanAddress(), info.name(), info.bluetoothAddress(), info.usbName())
            .joinToString("\n") { it ?: ConnectionInfo.UNAVAILABLE }
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(identifier, record).apply()
    }

    /** The ways the printer open on [transport] can be reached, as its port names them. */
    fun read(transport: PrinterTransport, timeout: Int): ConnectionInfo {
        val port = transport.port
        val names = port.getPortNames()
        val info = ConnectionInfo()
        when (port.getInterfaceType()) {
            InterfaceType.Lan -> names.getOrNull(1)?.let { info.setLan(it) }
            InterfaceType.BluetoothLE, InterfaceType.Bluetooth -> names.getOrNull(1)?.let { info.setBluetooth(it) }
            InterfaceType.Usb -> (names.getOrNull(2) ?: names.getOrNull(1))?.let { info.setUsb(it) }
            else -> {}
        }
        info.finish()
        return info
    }
}
