/*
 * Identifies a Bluetooth LE printer's model from the name the device advertises, falling back to
 * the identifier when the host does not know the device's name, then loads its emulation.
 */
package printer.connection

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.content.Context
import bluetooth.port.BluetoothPort
import util.BluetoothAddress

internal class BluetoothConnection(
    override val port: BluetoothPort,
    private val context: Context,
) : BaseConnection(port) {

    override fun configure(timeout: Int) {
        retrieveModelSettings(ModelSpec.findByBluetoothName(deviceName() ?: port.identifier))
        emulation = modelStatus.model.getEmulation()
    }

    @SuppressLint("MissingPermission")
    private fun deviceName(): String? {
        val address = port.getPortNames().getOrNull(1) ?: return null
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        return try {
            manager?.adapter?.getRemoteDevice(BluetoothAddress.AddressCodec.toMacAddress(address))?.name
        } catch (e: Exception) {
            null
        }
    }
}
