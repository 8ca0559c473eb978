/*
 * Stand-in for the StarIO10 SDK's USB accessory discovery (named GattSession where the app's
 * copy of the SDK creates it beside the USB device discovery; the SDK is not served by the
 * registry this project builds from): the attached USB accessories made by Star ("STAR" or
 * "Star Micronics") that the app may use are reported once each, as a printer on Usb whose
 * identifier is the accessory's serial, else its model: the names discovery.UsbAccessoryFinder
 * opens an accessory by.
 */
package discovery

import android.content.Context
import android.hardware.usb.UsbManager
import app.sync.BasePrinterDiscovery
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarConnectionSettings
import com.starmicronics.stario10.StarIO10ErrorCode
import com.starmicronics.stario10.StarIO10IllegalHostDeviceStateException
import printer.model.Manager
import printer.model.PrinterManager
import util.CancelToken

internal class GattSession(context: Context) : BasePrinterDiscovery(context) {

    private fun usbManager(): UsbManager? = appContext().getSystemService(Context.USB_SERVICE) as? UsbManager

    override fun start() {
        if (usbManager() == null) {
            throw StarIO10IllegalHostDeviceStateException("USB is unavailable.", StarIO10ErrorCode.UsbUnavailable)
        }
    }

    override suspend fun search(listener: Manager.Listener, cancel: CancelToken) {
        try {
            val manager = usbManager()
            val accessories = manager?.accessoryList.orEmpty()
            for (accessory in accessories) {
                if (cancel.isCancelled()) break
                val manufacturer = accessory.manufacturer
                if (manufacturer != "STAR" && manufacturer != "Star Micronics") continue
                if (manager?.hasPermission(accessory) != true) continue
                val serial = try { accessory.serial } catch (e: SecurityException) { null }
                val identifier = serial ?: accessory.model
                listener.onPrinterFound(PrinterManager(StarConnectionSettings(InterfaceType.Usb, identifier), appContext()))
            }
        } finally {
            listener.onFinished()
        }
    }
}
