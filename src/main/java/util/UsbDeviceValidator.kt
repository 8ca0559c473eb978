package util

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager

/** Tells whether a USB device is still attached to this host and may be opened by the app. */
class UsbDeviceValidator(private val context: Context) {
    fun isValid(device: UsbDevice): Boolean {
        val usbManager = context.getSystemService(Context.USB_SERVICE) as? UsbManager ?: return false
        val attached = usbManager.deviceList.values.any { it.deviceName == device.deviceName }
        return attached && usbManager.hasPermission(device)
    }
}
