/*
 * Configures a USB device connection. It takes the port's device or finds one by target address,
 * then identifies the model from the product name and product id and loads its settings and
 * emulation.
 */
package printer.connection

import android.content.Context
import com.starmicronics.stario10.StarIO10NotFoundException
import com.starmicronics.stario10.internal.StarIO10ErrorMessage
import app.sync.UsbDeviceFinder
import log.Logger
import bluetooth.port.UsbPrinterChannel

internal class UsbConnection(
    override val port: UsbPrinterChannel,
    private val context: Context,
) : BaseConnection(port) {

    override fun configure(timeout: Int) {
        val usbDevice = port.usbDevice ?: UsbDeviceFinder.find(
            address = port.identifier,
            appContext = context,
        )
        // A device with a null product name is rejected the same way as a missing device, and the
        // error is logged before it is thrown.
        if (usbDevice == null || usbDevice.productName == null) {
            StarIO10NotFoundException(StarIO10ErrorMessage.DeviceNotFound.message()).also {
                Logger.of(this).log { Logger.describe(it) }
            }.let { throw it }
        }
        retrieveModelSettings(ModelSpec.findByProductName(usbDevice.productName, usbDevice.productId))
        emulation = modelStatus.model.getEmulation()
    }
}
