/*
 * A stand-in for the TSPL label-printer SDK (package io; no registry serves it): the USB devices
 * attached to this device, as the USB service lists them (null when there is no USB service).
 */
package io

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager

object UsbDeviceHelper {
    fun getUsbDevices(context: Context): List<UsbDevice>? {
        val manager = context.getSystemService(Context.USB_SERVICE) as? UsbManager ?: return null
        return manager.deviceList.values.toList()
    }
}
