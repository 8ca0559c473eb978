package discovery

import android.content.Context
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbManager

/** Finds an attached USB accessory printer by its serial number or model name. */
object UsbAccessoryFinder {
    fun find(address: String, appContext: Context): UsbAccessory? {
        val usbManager = appContext.getSystemService(Context.USB_SERVICE) as? UsbManager ?: return null
        return usbManager.accessoryList?.firstOrNull {
            try {
                it.serial == address || it.model == address
            } catch (e: SecurityException) {
                it.model == address
            }
        }
    }
}
