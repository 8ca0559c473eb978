/*
 * Configures a USB accessory connection. It uses the port's own accessory or searches for one by
 * target address, fails with a not-found exception if none exists, and derives the model settings
 * and emulation from the accessory's model string.
 */
package printer.connection

import android.content.Context
import com.starmicronics.stario10.StarIO10NotFoundException
import com.starmicronics.stario10.internal.StarIO10ErrorMessage
import discovery.UsbAccessoryFinder
import log.Logger
import bluetooth.port.SimplePort

internal class UsbAccessoryConnection(
    override val port: SimplePort,
    private val context: Context,
) : BaseConnection(port) {

    override fun configure(timeout: Int) {
        val accessory = port.accessory ?: UsbAccessoryFinder.find(
            address = port.identifier,
            appContext = context,
        )
        // The throw from let returns Nothing, so after this check the compiler treats accessory as
        // non-null.
        if (accessory == null) {
            StarIO10NotFoundException(StarIO10ErrorMessage.DeviceNotFound.message()).also {
                Logger.of(this).log { Logger.describe(it) }
            }.let { throw it }
        }
        retrieveModelSettings(ModelSpec.findByProductName(accessory.model))
        emulation = modelStatus.model.getEmulation()
    }
}
