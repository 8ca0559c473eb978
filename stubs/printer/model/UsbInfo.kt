/*
 * Stand-in for the StarIO10 SDK's record of the USB device a printer was found or opened through
 * (the SDK is not served by the registry this project builds from).
 */
package printer.model

import android.hardware.usb.UsbDevice

class UsbInfo(@Transient private val device: UsbDevice? = null) {
    fun device(): UsbDevice? = device
}
