/*
 * Stand-in for the StarIO10 SDK's USB device discovery (the SDK is not served by the registry
 * this project builds from): the attached USB devices of Star's vendor id (1305) are reported
 * once each, as a printer on Usb whose identifier is the serial number when it can be read, else
 * the device path (as app/dorveno's UsbDeviceDiscoveryManager names them).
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
import usb.UsbSerialReader
import util.CancelToken

internal class UsbDeviceFinder(context: Context) : BasePrinterDiscovery(context) {

    private fun usbManager(): UsbManager? = appContext().getSystemService(Context.USB_SERVICE) as? UsbManager

    override fun start() {
        if (usbManager() == null) {
            throw StarIO10IllegalHostDeviceStateException("USB is unavailable.", StarIO10ErrorCode.UsbUnavailable)
        }
    }

    override suspend fun search(listener: Manager.Listener, cancel: CancelToken) {
        try {
            val devices = usbManager()?.deviceList?.values.orEmpty()
            for (device in devices) {
                if (cancel.isCancelled()) break
                if (device.interfaceCount == 0 || device.vendorId != STAR_VENDOR_ID) continue
                val identifier = UsbSerialReader.readSerialNumber(device) ?: device.deviceName
                listener.onPrinterFound(PrinterManager(StarConnectionSettings(InterfaceType.Usb, identifier), appContext()))
            }
        } finally {
            listener.onFinished()
        }
    }

    companion object {
        const val STAR_VENDOR_ID = 1305
    }
}
