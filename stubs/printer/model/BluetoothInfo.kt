/*
 * Stand-in for the StarIO10 SDK's record of the Bluetooth device a printer was found or opened
 * through (the SDK is not served by the registry this project builds from).
 */
package printer.model

import android.bluetooth.BluetoothDevice

class BluetoothInfo(@Transient private val device: BluetoothDevice? = null) {
    fun device(): BluetoothDevice? = device
}
