/*
 * Finds Bluetooth printers by polling the adapter's bonded devices and keeping those whose address
 * starts with a listed prefix. Each kept device becomes a Printer built from its normalized
 * address and its name. discoverDevices repeats the scan until the status is cancelled and relies
 * on the base class callback to drop repeats. The companion's findDevice looks up one bonded
 * device by address, name or the reserved default identifier.
 */
package app.dorveno

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarConnectionSettings
import com.starmicronics.stario10.StarIO10ErrorCode
import com.starmicronics.stario10.internal.StarIO10ErrorMessage
import com.starmicronics.stario10.StarIO10IllegalHostDeviceStateException
import hardware.BluetoothPrinterAdapter
import kotlinx.coroutines.delay
import app.printer.log.LogMessages
import models.PrinterModels
import models.modelFor
import models.settingsFor
import printing.DiscoveryManager.DiscoveryCallback
import printing.Printer
import printing.PrinterBuilder
import util.AddressFormatter
import util.ToAcceptStatusView

/** Discovery manager for Bluetooth Star devices. */
class BluetoothStarDeviceDiscoveryManager(context: Context) :
    BaseStarDeviceDiscoveryManager(context) {

    /**
     * Every pass reports all bonded devices again. Cancellation is checked only after a full pass,
     * and onDiscoveryFinished is called exactly once, after the loop ends.
     */
    override suspend fun discoverDevices(listener: DiscoveryCallback, status: ToAcceptStatusView) {
        while (true) {
            getBondedStarDevices().forEach {
                listener.onPrinterFound(createPrinter(it))
            }
            if (status.isCancelled) break
            // The delay is the loop's suspension point and spaces passes 10 ms apart.
            delay(10)
        }
        listener.onDiscoveryFinished()
    }

    private fun createPrinter(device: BluetoothDevice): Printer {
        // The address is normalized the same way findDevice normalizes its input, so identifiers
        // compare equal across both paths.
        val formattedIdentifier = AddressFormatter.normalize(device.address)
        val connectionSettings: StarConnectionSettings =
            StarConnectionSettings(InterfaceType.Bluetooth, formattedIdentifier)
        val builder = PrinterBuilder()
        builder.setAdapter(BluetoothPrinterAdapter(device))
        builder.connection().setIdentifier(formattedIdentifier)
        val bluetoothDeviceName = device.name
        // The model is chosen from the Bluetooth device name, and its model name is stored on the
        // builder.
        val model = PrinterModels.modelFor(bluetoothDeviceName)
        builder.setModel(model)
        builder.setModelName(model.modelName())
        builder.setFeatures(settingsFor(builder.features()))
        return Printer(builder, connectionSettings, context)
    }

    /**
     * Throws when there is no Bluetooth adapter or it is turned off.
     */
    override fun checkAdapterState() {
        // getDefaultAdapter returns null on hardware without Bluetooth, which is handled here the
        // same as a disabled adapter.
        val bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled) {
            val exception: StarIO10IllegalHostDeviceStateException =
                StarIO10IllegalHostDeviceStateException(
                    StarIO10ErrorMessage.BluetoothUnavailable.c(),
                    StarIO10ErrorCode.BluetoothUnavailable
                )
            LogMessages.logger(this).log { LogMessages.errorMessage(exception) }
            throw exception
        }
    }

    companion object {
        private val KNOWN_VENDOR_PREFIXES = listOf(
            "00:15:0E", "1C:B8:57", "00:12:F3", "8C:DE:52", "34:81:F4", "00:11:62"
        )

        /**
         * A device matches in any of three cases: the identifier is the reserved default, its
         * normalized address equals the normalized identifier, or its name equals the normalized
         * identifier exactly. For the default identifier, the first bonded Star device in set
         * order is returned. The result is null when there is no adapter or no match.
         */
        fun findDevice(identifier: String): BluetoothDevice? {
            val formattedId: String = AddressFormatter.normalize(identifier)
            return getBondedStarDevices().find {
                val realId: String = AddressFormatter.normalize(it.address)
                // A missing name becomes an empty string so the comparison still runs.
                val name: String = it.name ?: ""
                // The non-short-circuit or evaluates all three conditions for every device.
                isDefaultIdentifier(identifier) or (formattedId.compareTo(realId) == 0) or (formattedId.compareTo(
                    name
                ) == 0)
            }
        }

        private fun getBondedStarDevices(): MutableList<BluetoothDevice> {
            val starDevices = mutableListOf<BluetoothDevice>()
            // Without an adapter an empty list is returned, so discovery keeps looping with no
            // results until cancelled.
            val adapter = BluetoothAdapter.getDefaultAdapter() ?: return starDevices
            adapter.bondedDevices.forEach { device ->
                if (isStarDevice(device)) {
                    starDevices.add(device)
                }
            }
            return starDevices
        }

        // Star devices are recognised by the vendor prefix of their Bluetooth address.
        private fun isStarDevice(device: BluetoothDevice): Boolean {
            if (device.address == null) return false
            // The first eight characters hold the first three address octets in "XX:XX:XX" form.
            // They are compared exactly against the uppercase entries in the list.
            val addressPrefix: String = device.address.substring(0, 8)
            return KNOWN_VENDOR_PREFIXES.contains(addressPrefix)
        }
    }
}
