package app.printer

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import com.blankj.utilcode.util.Utils

/**
 * The key a USB printer is saved under (PrinterEntity.sn): "vendorId:productId", followed by
 * ":serialNumber" when the device reports a serial, so two printers of one model stay apart.
 */
object UsbDeviceUtils {

    /** The parts of a USB printer key; serialNumber is null for the older "vendorId:productId" form. */
    data class UsbDeviceId(
        val vendorId: Int,
        val productId: Int,
        val serialNumber: String?
    )

    /**
     * The device's key. Reading the serial needs USB permission; without it (or with no serial)
     * the key is the plain "vendorId:productId".
     */
    fun getDeviceKey(device: UsbDevice): String {
        val serial = runCatching { device.serialNumber }.getOrNull()
        return if (serial.isNullOrBlank()) {
            "${device.vendorId}:${device.productId}"
        } else {
            "${device.vendorId}:${device.productId}:$serial"
        }
    }

    /** Splits a key made by [getDeviceKey]; null when it has no numeric vendor and product id. */
    fun parseDeviceId(key: String?): UsbDeviceId? {
        val parts = key?.split(":", limit = 3) ?: return null
        if (parts.size < 2) return null
        val vendorId = parts[0].toIntOrNull() ?: return null
        val productId = parts[1].toIntOrNull() ?: return null
        val serialNumber = parts.getOrNull(2)?.takeIf { it.isNotBlank() }
        return UsbDeviceId(vendorId, productId, serialNumber)
    }

    /**
     * The attached device saved under key; a key without a serial matches on vendor and product.
     * Null when no such device is attached or the key is not a USB key.
     */
    fun findUsbDevice(key: String?): UsbDevice? {
        val id = parseDeviceId(key) ?: return null
        val usbManager = Utils.getApp().getSystemService(Context.USB_SERVICE) as? UsbManager ?: return null
        return usbManager.deviceList.values.firstOrNull { device -> matches(device, id, key) }
    }

    /** Whether device is the one saved under key; a key without a serial matches on the ids. */
    fun matchesSerial(device: UsbDevice, key: String): Boolean {
        val id = parseDeviceId(key) ?: return false
        return matches(device, id, key)
    }

    private fun matches(device: UsbDevice, id: UsbDeviceId, key: String?): Boolean {
        return device.vendorId == id.vendorId && device.productId == id.productId &&
            (id.serialNumber == null || getDeviceKey(device) == key)
    }
}
