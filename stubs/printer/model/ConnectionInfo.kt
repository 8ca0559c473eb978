/*
 * Stand-in for the StarIO10 SDK's record of the ways to reach one printer when it switches
 * interfaces by itself (the SDK is not served by the registry this project builds from): its LAN
 * address, name, Bluetooth address, USB name and identifier. finish marks every way not set as
 * "Unavailable__DefinedByStar"; a finished record is valid.
 */
package printer.model

class ConnectionInfo {
    private var lanAddress: String? = null
    private var name: String? = null
    private var bluetoothAddress: String? = null
    private var usbName: String? = null
    private var identifier: String? = null

    fun setLan(address: String) {
        lanAddress = address
    }

    fun setBluetooth(address: String) {
        bluetoothAddress = address
    }

    fun setBluetoothLE(address: String) {
        bluetoothAddress = address
    }

    fun setUsb(name: String) {
        usbName = name
    }

    fun setName(name: String) {
        this.name = name
    }

    fun setIdentifier(identifier: String) {
        this.identifier = identifier
    }

    fun finish() {
        lanAddress = lanAddress ?: UNAVAILABLE
        name = name ?: UNAVAILABLE
        bluetoothAddress = bluetoothAddress ?: UNAVAILABLE
        usbName = usbName ?: UNAVAILABLE
        identifier = identifier ?: UNAVAILABLE
    }

    fun isValid(): Boolean =
        lanAddress != null && name != null && bluetoothAddress != null && usbName != null && identifier != null

    fun lanAddress(): String? = lanAddress

    fun name(): String? = name

    fun bluetoothAddress(): String? = bluetoothAddress

    fun usbName(): String? = usbName

    fun identifierValue(): String? = identifier

    /** The address the printer is known by: its identifier. */
    fun address(): String? = identifier

    companion object {
        const val UNAVAILABLE = "Unavailable__DefinedByStar"
    }
}
