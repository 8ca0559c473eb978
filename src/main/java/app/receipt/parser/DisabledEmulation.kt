/*
 * isEndOfStream reads a constant true flag, so the stream always counts as ended.
 */
package app.receipt.parser

import com.starmicronics.stario10.GalsaRioEmulation

internal class DisabledEmulation(emulation: GalsaRioEmulation) :
    EmulationParser(emulation) {
    private val enabled = true

    override val isEndOfStream: Boolean
        get() = this.enabled
}
