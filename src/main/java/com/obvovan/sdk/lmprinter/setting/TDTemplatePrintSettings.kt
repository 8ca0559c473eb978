/*
 * Holds TD-Series template print settings for one printer model: a copy count starting at 0 and a
 * peel-label flag starting false, both of which can be carried over to another model.
 */
package com.obvovan.sdk.lmprinter.setting

import com.obvovan.sdk.lmprinter.PrinterModel

/**
 * TD-Series specific print settings.
 */
class TDTemplatePrintSettings(override val printerModel: PrinterModel) : ITemplatePrintSettings {
    /**
     * Number of copies
     */
    override var numCopies = 0

    /** Enable peel label if true  */
    var peelLabel: Boolean = false

    /**
     * Builds a new instance for the given model and copies both numCopies and peelLabel, so a new
     * field must also be added here or it resets to its default.
     */
    fun copyWithPrinterModel(printerModel: PrinterModel): TDTemplatePrintSettings {
        val newSettings = TDTemplatePrintSettings(printerModel)
        newSettings.numCopies = this.numCopies
        newSettings.peelLabel = this.peelLabel

        return newSettings
    }
}
