/*
 * Stand-in for the StarIO10 SDK's record of the addresses a printer reported or was found at (the
 * SDK is not served by the registry this project builds from): the address set at discovery, and
 * the Bluetooth address and USB serial number when the printer gives them.
 */
package printer.model

class Capabilities {
    private var address: String? = null
    private var bluetoothAddress: String? = null
    private var usbSerialNumber: String? = null

    fun setAddress(address: String?) {
        this.address = address
    }

    fun bluetoothAddress(): String? = bluetoothAddress

    fun usbSerialNumber(): String? = usbSerialNumber
}
