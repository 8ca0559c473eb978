/*
 * Stand-in for the StarIO10 SDK's registry of the Bluetooth devices paired with this host (the SDK
 * is not served by the registry this project builds from): the bonded devices the system's
 * Bluetooth adapter reports, for the Bluetooth interfaces; none for the others or without an
 * adapter.
 */
package app.sync

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import com.blankj.utilcode.util.Utils
import com.starmicronics.stario10.InterfaceType

object DeviceRegistry {
    val devices: Devices = Devices()

    class Devices {
        @SuppressLint("MissingPermission")
        fun getDevices(interfaceType: InterfaceType): List<BluetoothDevice> {
            if (interfaceType != InterfaceType.Bluetooth && interfaceType != InterfaceType.BluetoothLE) {
                return emptyList()
            }
            val manager = Utils.getApp().getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
            return manager?.adapter?.bondedDevices?.toList() ?: emptyList()
        }
    }
}
