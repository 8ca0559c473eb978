package usb

import android.hardware.usb.UsbDevice

/** Reads a USB device's serial number; null when the device gives none or the app may not read it. */
object UsbSerialReader {
    fun readSerialNumber(device: UsbDevice): String? = try {
        device.serialNumber
    } catch (e: SecurityException) {
        null
    }
}
