/*
 * Finds Star USB host-mode devices and reports each one as a Printer to a discovery callback.
 * discoverDevices polls listStarDevices until the condition finishes. buildDevice reads the serial
 * through getUsbSerial, resolves the model from the product name and adds USB connection settings.
 * A SecurityException while one device is built drops only that device. findDevice shares the
 * listing and the serial reading to look up a device by identifier.
 */
package app.dorveno

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarConnectionSettings
import com.starmicronics.stario10.StarIO10ErrorCode
import com.starmicronics.stario10.internal.StarIO10ErrorMessage
import com.starmicronics.stario10.StarIO10IllegalHostDeviceStateException
import information.UsbDeviceInformation
import kotlinx.coroutines.delay
import app.printer.log.LogMessages
import model.LookupSource
import model.ModelResolver
import printer.DiscoveryManager
import printer.Printer
import printer.PrinterBuilder
import usb.UsbSerialReader
import util.DiscoveryCondition
import util.UsbPermissionChecker

/**
 * Discovery manager for USB device discovery.
 *
 * @property context Context.
 */
class UsbDeviceDiscoveryManager(context: Context) : BaseStarDeviceDiscoveryManager(context) {

    /**
     * Each pass scans once before it tests the condition, so at least one scan runs. Devices that
     * stay attached are reported again on every pass, 10 ms apart.
     */
    override suspend fun discoverDevices(listener: DiscoveryManager.DiscoveryCallback, condition: DiscoveryCondition) {
        while (true) {
            listStarDevices(context).forEach { device ->
                try {
                    listener.onPrinterFound(buildDevice(device))
                } catch (ex: SecurityException) {
                    // Devices that cannot be accessed are skipped.
                }
            }

            if (condition.isFinished()) {
                break
            }

            delay(10)
        }

        listener.onDiscoveryFinished()
    }

    override fun checkAdapterState() {
        if (context.getSystemService(Context.USB_SERVICE) == null) {
            StarIO10IllegalHostDeviceStateException(
                StarIO10ErrorMessage.UsbUnavailable.c(),
                StarIO10ErrorCode.UsbUnavailable
            ).also {
                LogMessages.formatter.forSource(this).log { LogMessages.formatter.describe(it) }
                throw it
            }
        }
    }

    private fun buildDevice(device: UsbDevice): Printer {
        val connectionSettings = StarConnectionSettings(InterfaceType.Usb)
        val printerBuilder = PrinterBuilder()
        printerBuilder.setUsbDeviceInformation(UsbDeviceInformation(device))

        // Without a serial the device's path from deviceName is used instead. Only a real serial
        // is stored in the printer information.
        val serialNumber = getUsbSerial(device, context)
        if (serialNumber != null) {
            connectionSettings.d(serialNumber)
            printerBuilder.getInformation().setSerialNumber(serialNumber)
        } else {
            connectionSettings.d(device.deviceName)
        }

        // A missing product name is resolved as an empty string, and emulation is then derived
        // from the model set on the builder.
        val model = ModelResolver.resolve(LookupSource.USB, device.productName ?: "")
        printerBuilder.setModelInformation(model)
        printerBuilder.setModel(model.getModel())
        printerBuilder.setEmulation(ModelResolver.emulationOf(printerBuilder.getModel()))

        return Printer(printerBuilder, connectionSettings, context)
    }

    companion object {

        /**
         * Returns the first listed device whose path or serial equals the identifier exactly. It
         * returns the first device whenever matchesAnyDevice accepts the identifier, and null
         * otherwise.
         */
        fun findDevice(identifier: String, context: Context): UsbDevice? {
            for (device in listStarDevices(context)) {
                val devicePath = device.deviceName
                val serial = try {
                    getUsbSerial(device, context)
                } catch (ex: SecurityException) {
                    // A device that cannot be accessed can still match by path.
                    null
                }

                val hitsAny = BaseStarDeviceDiscoveryManager.matchesAnyDevice(identifier)
                val hitsDevicePath = identifier.compareTo(devicePath) == 0
                val hitsSerial = serial != null && identifier.compareTo(serial) == 0

                val hit = hitsDevicePath || hitsAny || hitsSerial

                if (hit) {
                    return device
                }
            }

            return null
        }

        /**
         * A device qualifies only when it is non-null, has at least one interface and has vendor
         * ID 1305. No permission filter is applied here, unlike the accessory listing.
         */
        private fun listStarDevices(context: Context): List<UsbDevice> {
            val result = mutableListOf<UsbDevice>()
            val manager = context.getSystemService(Context.USB_SERVICE) as UsbManager

            for (device in manager.deviceList.values) {
                if (device != null && device.interfaceCount != 0 && device.vendorId == 1305) {
                    result.add(device)
                }
            }

            return result
        }

        /**
         * On Android 10 (API Q) and later, permission is checked before the serial is read. Both
         * callers catch SecurityException from this path, and the reader's result, possibly null,
         * is returned unchanged.
         */
        private fun getUsbSerial(device: UsbDevice, context: Context): String? {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                UsbPermissionChecker(context).checkPermission(device)
            }

            return UsbSerialReader.readSerialNumber(device)
        }
    }
}
