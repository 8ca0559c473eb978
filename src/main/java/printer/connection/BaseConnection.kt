/*
 * The part of every printer connection that identifies the printer on an open port: configure
 * works out the model by the port's own means, and what it found is kept as modelStatus and
 * emulation.
 */
package printer.connection

import bluetooth.port.BasePort
import com.starmicronics.stario10.StarPrinterEmulation
import com.starmicronics.stario10.StarPrinterModel
import printer.model.ModelStatus

internal abstract class BaseConnection(open val port: BasePort) {
    var modelStatus: ModelStatus = ModelStatus(StarPrinterModel.Unknown)
        private set
    var emulation: StarPrinterEmulation = StarPrinterEmulation.Unknown

    /** Identifies the printer within [timeout] milliseconds. */
    abstract fun configure(timeout: Int)

    fun retrieveModelSettings(status: ModelStatus) {
        modelStatus = status
    }
}
