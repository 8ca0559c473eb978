package app.printer

import android.hardware.usb.UsbDevice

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
}
