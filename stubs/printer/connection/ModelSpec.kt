/*
 * Stand-in for the StarIO10 SDK's description of one printer model in its model table (the SDK is
 * not served by the registry this project builds from; the app's copy of the table is
 * printer.connection.PrinterSpecs): the emulation, the name patterns each name source is matched
 * against (a strict and a loose half each; the loose half may be null), the model numbers, and the
 * model's features as the table states them. Only firmwarePattern is given for every model; a
 * feature the table does not state for a model is absent (false, 0 or null).
 */
package printer.connection

import com.starmicronics.stario10.StarPrinterEmulation
import interfaces.InterfaceSet

data class ModelSpec(
    val emulation: StarPrinterEmulation,
    val name: String,
    val firmwarePattern: Pair<String, String?>,
    val modelPattern: Pair<String, String?>? = null,
    val bluetoothPattern: Pair<String, String?>? = null,
    val usbPattern: Pair<String, String?>? = null,
    val alternatePattern: Pair<String, String?>? = null,
    val peripheralPattern: Pair<String, String?>? = null,
    val modelNumbers: List<Int>? = null,
    val requiresModelNumber: Boolean = false,
    val minimumFirmwareVersion: String? = null,
    val capabilities: PrinterCapabilities? = null,
    val discontinued: Boolean = false,
    val looksLikeLabelPrinter: Boolean = false,
    val profileBuilderDefaultLabelPaperSize: Int? = null,
    val prefersPageLength: Boolean = false,
    val supportsInternalFont: Boolean = false,
    val supportsStarPRNTConversion: Boolean = false,
    val supportsUSBConnectivity: Boolean = false,
    val supportsLongPageMode: Boolean = false,
    val supportsAmpersandInName: Boolean = false,
    val supportsCutterPartialCutCheck: Boolean = false,
    val supportsZealIOVersion1: Boolean = false,
    val hasCashDrawer: Boolean = false,
    val hasBuzzer: Boolean = false,
    val hasCutter: Boolean = false,
    val hasAutoCutter: Boolean = false,
    val hasBlackMark: Boolean = false,
    val hasPresenter: Boolean = false,
    val hasRollPaper: Boolean = false,
    val defaultWidth: Int = 0,
    val interfaceSpec: InterfaceSet? = null,
    val portName: String? = null,
    val isEncrypted: Boolean = false,
    val isLineMode: Boolean = false,
) {
    companion object
}
