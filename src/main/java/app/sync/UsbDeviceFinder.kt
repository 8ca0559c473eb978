package app.sync

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import usb.UsbSerialReader

/** Finds an attached USB printer by one of the names a USB port lists: its device name or serial number. */
class UsbDeviceFinder {
    companion object {
        fun find(address: String, appContext: Context): UsbDevice? {
            val usbManager = appContext.getSystemService(Context.USB_SERVICE) as? UsbManager ?: return null
            return usbManager.deviceList.values.firstOrNull {
                it.deviceName == address || UsbSerialReader.readSerialNumber(it) == address
            }
        }
    }
}
