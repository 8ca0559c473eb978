/*
 * Stand-in for the StarIO10 SDK's Bluetooth printer discovery (the SDK is not served by the
 * registry this project builds from): the paired Bluetooth devices whose address carries one of
 * Star's vendor prefixes (the list app/dorveno's BluetoothStarDeviceDiscoveryManager checks) are
 * reported once each, as a printer on Bluetooth with its address as the identifier.
 * BluetoothLeDiscovery reports the paired Bluetooth LE ones the same way.
 */
package discovery

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import app.sync.BasePrinterDiscovery
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarConnectionSettings
import com.starmicronics.stario10.StarIO10ErrorCode
import com.starmicronics.stario10.StarIO10IllegalHostDeviceStateException
import printer.model.Manager
import printer.model.PrinterManager
import util.CancelToken

internal open class BluetoothDiscovery(context: Context) : BasePrinterDiscovery(context) {

    protected open val interfaceType: InterfaceType = InterfaceType.Bluetooth

    /** True for a paired device this search reports. */
    protected open fun accepts(device: BluetoothDevice): Boolean =
        device.type != BluetoothDevice.DEVICE_TYPE_LE && isStarDevice(device)

    protected fun isStarDevice(device: BluetoothDevice): Boolean {
        val address = device.address ?: return false
        return address.length >= 8 && STAR_VENDOR_PREFIXES.contains(address.substring(0, 8).uppercase())
    }

    companion object {
        private val STAR_VENDOR_PREFIXES = listOf(
            "00:15:0E", "1C:B8:57", "00:12:F3", "8C:DE:52", "34:81:F4", "00:11:62"
        )
    }

    private fun adapter(): BluetoothAdapter? =
        (appContext().getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter

    override fun start() {
        val adapter = adapter()
        if (adapter == null || !adapter.isEnabled) {
            throw StarIO10IllegalHostDeviceStateException("Bluetooth is unavailable.", StarIO10ErrorCode.BluetoothUnavailable)
        }
    }

    @SuppressLint("MissingPermission")
    override suspend fun search(listener: Manager.Listener, cancel: CancelToken) {
        try {
            val devices = adapter()?.bondedDevices.orEmpty()
            for (device in devices) {
                if (cancel.isCancelled()) break
                if (accepts(device)) {
                    listener.onPrinterFound(PrinterManager(StarConnectionSettings(interfaceType, device.address), appContext()))
                }
            }
        } finally {
            listener.onFinished()
        }
    }
}

internal class BluetoothLeDiscovery(context: Context) : BluetoothDiscovery(context) {
    override val interfaceType: InterfaceType = InterfaceType.BluetoothLE

    override fun accepts(device: BluetoothDevice): Boolean =
        device.type == BluetoothDevice.DEVICE_TYPE_LE && isStarDevice(device)
}
