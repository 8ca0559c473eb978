/*
 * A Star printer's status as PrinterManager.getStatusAsync and the status parsers report it: the
 * error and cover/paper/drawer flags, and under detail the finer fields read from the status
 * bytes (paper width, cutter, jam, per-byte bits). A fresh PrinterInfo reports no error; the
 * parsers set only the fields their reply carries.
 */
package printer.model

import com.starmicronics.stario10.DrawerOpenedMethod

class PrinterInfo {
    var hasError: Boolean = false
    var coverOpen: Boolean = false
    var paperEmpty: Boolean = false
    var paperNearEmpty: Boolean = false
    var drawerOpenCloseSignal: Boolean = false
    var unitClosed: Boolean = false
    var paperRolled: Boolean = false
    var ribbonOut: Boolean = false
    var overTemp: Boolean = false
    var highVoltage: Boolean = false
    var blackMarkError: Boolean = false
    var temperatureError: Boolean = false
    var cutFrequently: Boolean = false
    val detail: Detail = Detail()

    class Detail {
        /** Paper width in millimetres as the printer detected it; null when it does not say. */
        var detectedPaperWidth: Int? = null
        var paperPresent: Boolean = false
        var cutterError: Boolean = false
        var paperJam: Boolean = false
        var printUnitOpen: Boolean = false
        var coverOpen: Boolean = false
        var jobBusy: Boolean = false
        var paperEmpty: Boolean = false
        var lineHeatError: Boolean = false
        var roughPaperError: Boolean = false
        var byte1Value: Int = 0
        var byte3Bit6: Boolean = false
        var byte3EmulationBit: Boolean = false
        var byte4Bit6: Boolean = false
        var byte4Bit2: Boolean = false
        var byte4Bit1: Boolean = false
        var byte5Bit5: Boolean = false
        var byte6Bit1: Boolean = false
        var byte7Value: Int = 0
        var byte9Bit6: Boolean = false
        var byte9Bit5: Boolean = false
        var byte9Bit3: Boolean = false
        var byte9Bit2: Boolean = false
        var byte9Bit1: Boolean = false
        var byte10Bit6: Boolean = false
        var byte10Bit5: Boolean = false
        var byte10Bit3: Boolean = false
        var byte11Value: Int = 0
        var byte12Bit6: DrawerOpenedMethod? = null
        var byte12Bit5: Boolean = false
        var byte12Bit3: DrawerOpenedMethod? = null
        var byte12Bit2: Boolean = false
        var byte12Bit1Clear: Boolean = false
        var byte13Bit6: DrawerOpenedMethod? = null
        var byte13Bit5: Boolean = false
        var byte13Bit3: DrawerOpenedMethod? = null
        var byte13Bit2: Boolean = false
        var byte13Bit1Clear: Boolean = false
        var byte14Bit6: Boolean = false
        var byte14Bit5: Boolean = false
        var byte14Bit3: Boolean = false
        var byte14Bit2: Boolean = false
        var byte15Bit6: Boolean = false
        var byte15Bit5: Boolean = false
        var byte15Value: Int = 0

        override fun toString(): String =
            "detectedPaperWidth=$detectedPaperWidth paperPresent=$paperPresent cutterError=$cutterError " +
                "paperJam=$paperJam printUnitOpen=$printUnitOpen coverOpen=$coverOpen jobBusy=$jobBusy " +
                "paperEmpty=$paperEmpty"
    }

    override fun toString(): String =
        "hasError=$hasError coverOpen=$coverOpen paperEmpty=$paperEmpty paperNearEmpty=$paperNearEmpty " +
            "drawerOpenCloseSignal=$drawerOpenCloseSignal detail=[$detail]"
}
