/*
 * Stand-in for the StarIO10 SDK's table of the model names its command parser takes (the SDK is
 * not served by the registry this project builds from): a model's name as the app's copy of the
 * SDK's model table (printer.connection.PrinterSpecs and the entries ModelSpecs adds) gives it.
 */
package modelinfo

import com.starmicronics.stario10.StarPrinterModel
import printer.connection.ModelSpec
import printer.connection.modelSpecs

object PrinterModelNames {
    /** Null for a model the table does not list. */
    fun modelNameOf(model: StarPrinterModel): String? = ModelSpec.modelSpecs[model]?.name
}
