/*
 * Stand-in for the StarIO10 SDK's USB accessory printer port (the SDK is not served by the
 * registry this project builds from). The app opens no such port itself; this names the kind and
 * the accessory it is bound to, so that a connection can be chosen for it.
 */
package bluetooth.port

import android.hardware.usb.UsbAccessory

abstract class SimplePort(identifier: String) : BasePort(identifier) {
    /** The accessory the port is open on; null until it was found. */
    abstract val accessory: UsbAccessory?
}
