/*
 * Identifies a LAN printer's model from its device info, then loads that model's settings and
 * emulation.
 */
package printer.connection

import app.sync.LanPrinterDiscovery
import bluetooth.port.LanPort

internal class TcpConnection(override val port: LanPort) : BaseConnection(port) {

    override fun configure(timeout: Int) {
        val deviceInfo = port.deviceInfo ?: LanPrinterDiscovery.findPrinter(
            listOf(port.identifier),
            timeout,
        )
        var status = ModelSpec.findByName(deviceInfo.name)
        // A model with a cash drawer is looked up again by MAC name, with an empty string used
        // when no MAC is known.
        if (status.model.hasCashDrawer()) {
            status = ModelSpec.findByMacName(deviceInfo.macAddress ?: "")
        }
        retrieveModelSettings(status)
        emulation = modelStatus.model.getEmulation()
    }
}
