/*
 * Stand-in for the StarIO10 SDK's lookup that turns a Bluetooth LE printer identifier into the
 * device to connect to (the SDK is not served by the registry this project builds from). An
 * identifier that is a Bluetooth address is taken as it is; any other identifier is looked up by
 * name among the devices paired with this host. Without a match the device is not found.
 */
package connection

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.content.Context
import com.starmicronics.stario10.StarIO10NotFoundException
import com.starmicronics.stario10.internal.StarIO10ErrorMessage
import model.ConnectionInfo
import util.BluetoothAddress

class ConnectionFactory(private val context: Context) {

    @SuppressLint("MissingPermission")
    fun create(identifier: String, timeout: Int): ConnectionInfo {
        BluetoothAddress.AddressCodec.parse(identifier)?.let { return ConnectionInfo(it) }
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        val device = try {
            manager?.adapter?.bondedDevices?.firstOrNull { it.name == identifier }
        } catch (e: SecurityException) {
            null
        }
        val address = device?.let { BluetoothAddress.AddressCodec.parse(it.address) }
        return address?.let { ConnectionInfo(it) }
            ?: throw StarIO10NotFoundException(StarIO10ErrorMessage.DeviceNotFound.message())
    }
}
