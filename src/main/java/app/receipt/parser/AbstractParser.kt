package app.receipt.parser

import printer.model.ModelStatus

/** A parser that learns the printer's model and firmware version from its answer. */
abstract class AbstractParser : CommandParser {
    var modelStatus: ModelStatus? = null
        private set
    var firmwareVersion: String? = null
        private set

    fun updateModel(status: ModelStatus) {
        modelStatus = status
    }

    fun updateFirmwareVersion(version: String) {
        firmwareVersion = version
    }
}
