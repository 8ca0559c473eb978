/*
 * Stand-in for the StarIO10 SDK's record of the USB accessory a printer was found or opened
 * through (the SDK is not served by the registry this project builds from).
 */
package printer.model

import android.hardware.usb.UsbAccessory

class AccessoryInfo(@Transient private val accessory: UsbAccessory? = null) {
    fun accessory(): UsbAccessory? = accessory
}
