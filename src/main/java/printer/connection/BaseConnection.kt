/*
 * The part of every printer connection that identifies the printer on an open port: configure
 * works out the model by the port's own means, and what it found is kept as modelStatus and
 * emulation.
 */
package printer.connection

import bluetooth.port.BasePort
import com.starmicronics.stario10.GalsaRioEmulation
import com.starmicronics.stario10.GalsaRioModel
import printer.model.ModelStatus

internal abstract class BaseConnection(open val port: BasePort) {
    var modelStatus: ModelStatus = ModelStatus(GalsaRioModel.Unknown)
        private set
    var emulation: GalsaRioEmulation = GalsaRioEmulation.Unknown

    /** Identifies the printer within [timeout] milliseconds. */
    abstract fun configure(timeout: Int)

    fun retrieveModelSettings(status: ModelStatus) {
        modelStatus = status
    }
}
