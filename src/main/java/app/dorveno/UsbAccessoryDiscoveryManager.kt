/*
 * Finds Star USB accessories attached to the host and turns each one into a Printer for a
 * discovery callback. discoverDevices keeps polling listStarAccessories and passes each accessory
 * to buildDevice until the condition reports that it is finished. listStarAccessories keeps only
 * accessories that carry one of two Star manufacturer strings and that already have permission.
 * buildDevice parses the serial, resolves the model and emulation, and adds USB connection
 * settings. findAccessory reuses the same listing and serial parsing to look up one accessory by
 * identifier.
 */
package app.dorveno

import android.content.Context
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbManager
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarConnectionSettings
import com.starmicronics.stario10.StarIO10ErrorCode
import com.starmicronics.stario10.internal.StarIO10ErrorMessage
import com.starmicronics.stario10.StarIO10IllegalHostDeviceStateException
import information.UsbAccessoryInformation
import kotlinx.coroutines.delay
import app.printer.log.LogMessages
import model.LookupSource
import model.ModelResolver
import printer.DiscoveryManager
import printer.Printer
import printer.PrinterBuilder
import util.DiscoveryCondition
import util.UsbPermissionChecker

/**
 * Discovery manager for USB accessory discovery.
 *
 * @property context Context.
 */
class UsbAccessoryDiscoveryManager(context: Context) : BaseStarDeviceDiscoveryManager(context) {

    /**
     * Each pass scans before it tests the condition, so at least one scan always runs. An
     * accessory that stays attached is reported again on every pass, about 10 ms apart, and
     * onDiscoveryFinished is called once after the loop ends.
     */
    override suspend fun discoverDevices(listener: DiscoveryManager.DiscoveryCallback, condition: DiscoveryCondition) {
        while (true) {
            listStarAccessories(context).forEach { accessory: UsbAccessory ->
                listener.onPrinterFound(buildDevice(accessory))
            }

            if (condition.isFinished()) {
                break
            }

            delay(10)
        }

        listener.onDiscoveryFinished()
    }

    override fun checkAdapterState() {
        // When there is no USB service, the illegal host state error is logged through the
        // formatter and then thrown.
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

    companion object {

        /**
         * Returns the first listed accessory whose model or parsed serial equals the identifier
         * exactly, case included. It returns the first accessory of all whenever matchesAnyDevice
         * accepts the identifier, and null when nothing is listed or nothing matches.
         */
        fun findAccessory(identifier: String, context: Context): UsbAccessory? {
            for (accessory in listStarAccessories(context)) {
                val model = accessory.model
                val serial = getStarSerial(accessory)

                val hitsAny = BaseStarDeviceDiscoveryManager.matchesAnyDevice(identifier)
                val hitsModel = identifier.compareTo(model) == 0
                val hitsSerial = serial != null && identifier.compareTo(serial) == 0

                val hit = hitsModel || hitsAny || hitsSerial

                if (hit) {
                    return accessory
                }
            }

            return null
        }

        /**
         * An accessory is kept only if its manufacturer is exactly "STAR" or "Star Micronics" and
         * permission has already been granted. A null accessory list gives an empty result.
         */
        private fun listStarAccessories(context: Context): List<UsbAccessory> {
            val result = mutableListOf<UsbAccessory>()
            val manager = context.getSystemService(Context.USB_SERVICE) as UsbManager

            @Suppress("DEPRECATION")
            val accessories = manager.accessoryList ?: return emptyList()

            for (accessory in accessories) {
                val manufacturer = accessory.manufacturer
                if (manufacturer == "STAR" || manufacturer == "Star Micronics") {
                    if (UsbPermissionChecker(context).hasPermission(accessory)) {
                        result.add(accessory)
                    }
                }
            }

            return result
        }

        /**
         * A serial counts only with the "UsSrN=" prefix, and its six prefix characters are
         * dropped, so "UsSrN=ABC123" yields "ABC123". A null or unprefixed serial yields null.
         */
        private fun getStarSerial(accessory: UsbAccessory): String? {
            val rawSerial = accessory.serial
            if (rawSerial == null || !rawSerial.startsWith("UsSrN=")) {
                return null
            }
            return rawSerial.substring(6)
        }
    }

    /**
     * Build printer object from USB accessory.
     *
     * @param accessory USB accessory.
     *
     * @return Printer object.
     */
    private fun buildDevice(accessory: UsbAccessory): Printer {
        // A parsed serial is preferred and the accessory model string is used in its place when
        // there is none. Only a real serial is recorded as the printer's serial number.
        val connectionSettings = StarConnectionSettings(InterfaceType.Usb)
        val printerBuilder = PrinterBuilder()
        printerBuilder.setUsbAccessoryInformation(UsbAccessoryInformation(accessory))

        val serialNumber = getStarSerial(accessory)
        if (serialNumber != null) {
            connectionSettings.d(serialNumber)
            printerBuilder.getInformation().setSerialNumber(serialNumber)
        } else {
            connectionSettings.d(accessory.model)
        }

        val model = ModelResolver.resolve(LookupSource.USB, accessory.model)
        printerBuilder.setModelInformation(model)
        printerBuilder.setModel(model.getModel())
        // Emulation is read back from the model set on the builder just before, so these steps
        // must stay in this order.
        printerBuilder.setEmulation(ModelResolver.emulationOf(printerBuilder.getModel()))

        return Printer(printerBuilder, connectionSettings, context)
    }
}
