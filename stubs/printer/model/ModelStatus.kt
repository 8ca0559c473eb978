/*
 * Stand-in for the StarIO10 SDK's result of identifying a printer model from a name (the SDK is
 * not served by the registry this project builds from): the model found, whether the name was a
 * Bluetooth name, and whether only a loose pattern matched it (a model the SDK does not
 * officially support under that name).
 */
package printer.model

import com.starmicronics.stario10.StarPrinterModel

data class ModelStatus(
    val model: StarPrinterModel,
    val bluetooth: Boolean = false,
    val unofficiallySupported: Boolean = false,
) {
    /** The model was estimated from a loose name pattern. */
    fun isModelEstimated(): Boolean = unofficiallySupported

    /** The model was taken from the Bluetooth name, not from the printer's own answer. */
    fun isFallbackModel(): Boolean = bluetooth

    /** The model is only an estimate, ready to be confirmed by asking the printer. */
    fun isReady(): Boolean = isModelEstimated() || isFallbackModel()
}
