/*
 * isEndOfStream reads a constant true flag, so the stream always counts as ended.
 */
package app.receipt.parser

import com.starmicronics.stario10.StarPrinterEmulation

internal class DisabledEmulation(emulation: StarPrinterEmulation) :
    EmulationParser(emulation) {
    private val enabled = true

    override val isEndOfStream: Boolean
        get() = this.enabled
}
