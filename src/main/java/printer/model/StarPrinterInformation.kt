/*
 * Collects what is known about one printer in mutable, mostly nullable fields that callers fill
 * in, then flattens them two ways. createDetailInfo copies selected settings, Bluetooth,
 * connection and USB values into a DefaultSoundChannels object. getReservedParameters merges JSON
 * maps of the capabilities and each non-null info object. Both read the fields at call time, and
 * toString calls both.
 */
package printer.model

import android.util.Log
import com.starmicronics.stario10.StarPrinterEmulation
import com.starmicronics.stario10.StarPrinterModel
import util.JsonUtility
import printer.model.Capabilities
import printer.model.AccessoryInfo
import printer.model.BluetoothInfo
import printer.model.ConnectionInfo
import printer.model.ModelStatus
import printer.model.PrinterSettings
import printer.model.UsbInfo

internal class StarPrinterInformation {
    var printerSettings: PrinterSettings? = null
    var bluetoothInfo: BluetoothInfo? = null
    var connectionInfo: ConnectionInfo? = null
    var usbInfo: UsbInfo? = null
    var accessoryInfo: AccessoryInfo? = null
    var modelStatus: ModelStatus? = null
    /**
     * Stays Unknown until a caller sets the detected model; emulation below works the same way.
     */
    var model: StarPrinterModel = StarPrinterModel.Unknown
    var emulation: StarPrinterEmulation = StarPrinterEmulation.Unknown
    var capabilities: Capabilities = Capabilities()

    fun createDetailInfo(): DefaultSoundChannels {
        val detailInfo = DefaultSoundChannels()

        // When printerSettings is null, each setter receives null rather than failing.
        detailInfo.settings().setIpAddress(printerSettings?.ipAddress())
        detailInfo.settings().setMacAddress(printerSettings?.macAddress())
        detailInfo.settings().setHostName(printerSettings?.hostName())

        // Bluetooth Information
        detailInfo.bluetooth().setAddress(capabilities.bluetoothAddress())
        detailInfo.bluetooth().setDeviceName(bluetoothInfo?.device()?.name)

        detailInfo.connection().setName(connectionInfo?.name())
        detailInfo.connection().setAddress(connectionInfo?.address())

        // USB Information: device name, or the accessory model when no USB device is known
        if (usbInfo?.device() != null) {
            detailInfo.usb().setPortName(usbInfo?.device()?.deviceName)
        } else {
            detailInfo.usb().setPortName(accessoryInfo?.accessory()?.model)
        }

        detailInfo.usb().setSerialNumber(capabilities.usbSerialNumber())
        return detailInfo
    }

    fun getReservedParameters(): Map<String, Any?> {
        Log.w("GalsaRioInformation", "Reserved parameter.")
        val reservedParameters = mutableMapOf<String, Any?>()
        val jsonUtility = JsonUtility
        // Capabilities are always added first. Each later putAll overwrites keys already present,
        // so on a duplicate key the last non-null source decides the value, for example
        // accessoryInfo over usbInfo.
        reservedParameters.putAll(jsonUtility.toMap(capabilities))
        printerSettings?.let { reservedParameters.putAll(jsonUtility.toMap(it)) }
        bluetoothInfo?.let { reservedParameters.putAll(jsonUtility.toMap(it)) }
        connectionInfo?.let { reservedParameters.putAll(jsonUtility.toMap(it)) }
        usbInfo?.let { reservedParameters.putAll(jsonUtility.toMap(it)) }
        accessoryInfo?.let { reservedParameters.putAll(jsonUtility.toMap(it)) }
        // Only these two flags are taken from modelStatus, not a full JSON map.
        modelStatus?.let { reservedParameters.putAll(mapOf("isModelEstimated" to it.isModelEstimated(), "isFallbackModel" to it.isFallbackModel())) }
        return reservedParameters
    }

    override fun toString(): String {
        return "model : $model, emulation : $emulation, detail: [ ${createDetailInfo()} ] reserved : [ ${getReservedParameters()} ]"
    }
}
