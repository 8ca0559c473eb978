/*
 * isEndOfStream reads a private flag that starts false and that nothing in this class changes.
 */
package app.receipt.parser

import com.starmicronics.stario10.StarPrinterEmulation

internal class EnabledEmulation(emulation: StarPrinterEmulation) :
    EmulationParser(emulation) {
    private var enabled = false

    override val isEndOfStream: Boolean
        get() = this.enabled
}
