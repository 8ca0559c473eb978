/*
 * Turns a command string into printer bytes through a native library, using emulation and model
 * names fixed at construction. The constructor resolves both names, so any instance that exists
 * can call parse without further checks. parse loads the native library, then hands the data and
 * both names to the native parser and returns the bytes as a list.
 */
package com.starmicronics.stario10.starxpandcommand

import com.starmicronics.stario10.internal.StarIO10ErrorMessage
import com.starmicronics.stario10.StarIO10UnknownException
import com.starmicronics.stario10.StarPrinterEmulation
import com.starmicronics.stario10.StarPrinterModel
import log.Logger
import modelinfo.PrinterModelNames

internal class StarXpandCommandParser(emulation: StarPrinterEmulation, model: StarPrinterModel) {
    private val emulationName: String
    private val modelName: String

    /**
     * Both name lookups must succeed. An Unknown (or StarCD5) emulation or an unmapped model is logged and
     * throws StarIO10UnknownException, so no instance exists without both names.
     */
    init {
        // This `when` is used as an expression over the enum, so adding a new emulation constant
        // fails to compile until it gets a branch here.
        this.emulationName = when (emulation) {
            StarPrinterEmulation.EscPos -> "EscPos"
            StarPrinterEmulation.EscPosMobile -> "EscPosMobile"
            StarPrinterEmulation.StarDot -> "StarDot"
            StarPrinterEmulation.StarLine -> "StarLine"
            StarPrinterEmulation.StarGraphic -> "StarGraphic"
            StarPrinterEmulation.StarPRNT -> "StarPRNT"
            // The parser has no name for the customer-display emulation, so it fails as Unknown.
            StarPrinterEmulation.Unknown, StarPrinterEmulation.StarCD5 -> {
                val e =
                    StarIO10UnknownException(StarIO10ErrorMessage.unknownMessage())
                Logger.of(this).log { Logger.describe(e) }
                throw e
            }
        }

        // The throw inside run has type Nothing, so modelName is non-null whenever the constructor
        // finishes.
        this.modelName = PrinterModelNames.modelNameOf(model) ?: run {
            val e =
                StarIO10UnknownException(StarIO10ErrorMessage.unknownMessage())
            Logger.of(this).log { Logger.describe(e) }
            throw e
        }
    }

    /**
     * Native methods bind at call time and need the library already loaded, which is why parse
     * loads it first.
     */
    private external fun parseFromJni(
        command: String,
        emulation: String,
        model: String
    ): ByteArray

    private external fun replaceFromJni(command: String, fieldData: String): ReplacementResult

    fun parse(data: String, template: String?): List<Byte> {
        // The JVM ignores repeated loads of the same library name, so loading on every parse costs
        // only a lookup.
        System.loadLibrary("StarXpandCommandParser")

        if (template != null) {
            replaceFromJni(template, data)

            throw NullPointerException()
        } else {
            // toList copies the native byte array into a list of boxed Byte values.
            return this.parseFromJni(data, emulationName, modelName).toList()
        }
    }
}
