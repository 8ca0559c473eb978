/*
 * Holds PT-Series template print settings for one printer model, with a copy count that starts at
 * 0 and can be carried over to another model.
 */
package com.obvovan.sdk.lmprinter.setting

import com.obvovan.sdk.lmprinter.PrinterModel

/**
 * PT-Series specific print settings.
 */
class PTTemplatePrintSettings(override val printerModel: PrinterModel) : ITemplatePrintSettings {
    /**
     * Number of copies
     */
    override var numCopies = 0

    /**
     * Builds a new instance for the given model and copies numCopies into it, leaving this object
     * unchanged.
     */
    fun copyWithPrinterModel(printerModel: PrinterModel): PTTemplatePrintSettings {
        val newSettings = PTTemplatePrintSettings(printerModel)
        newSettings.numCopies = this.numCopies

        return newSettings
    }
}
