/*
 * Identifies a printer on a serial (Bluetooth classic) port from the device name it is known by,
 * then loads its emulation.
 */
package printer.connection

import ports.SerialPort

internal class SerialConnection(override val port: SerialPort) : BaseConnection(port) {

    override fun configure(timeout: Int) {
        retrieveModelSettings(ModelSpec.findByBluetoothName(port.identifier))
        emulation = modelStatus.model.getEmulation()
    }
}
