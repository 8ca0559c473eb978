/*
 * Keeps a table from printer model to specification and answers model lookups and capability
 * queries against it. The table joins PrinterSpecs' table with three StarPRNT entries defined
 * here. The finder functions pass this table to the matching PrinterSpecs search and return its
 * ModelStatus, and each capability query reads one field of a model's entry. A model
 * missing from the table yields false, 0, null, Unknown emulation or a default firmware version
 * instead of an error.
 */
package printer.connection

import com.starmicronics.stario10.StarPrinterEmulation
import com.starmicronics.stario10.StarPrinterModel
import interfaces.InterfaceSet
import printer.model.ModelStatus

/**
 * There is no backing field, so every read of modelSpecs builds a new map. In a map plus, the
 * right-hand entries win on a shared key, so these three definitions replace any entries for the
 * same models that come from PrinterSpecs' table.
 */
internal val ModelSpec.Companion.modelSpecs: Map<StarPrinterModel, ModelSpec>
    get() = PrinterSpecs.getSpecsByModel() + mapOf(
        StarPrinterModel.SM_S230i to ModelSpec(
            emulation = StarPrinterEmulation.StarPRNT,
            name = "SM_S230i",
            hasRollPaper = true,
            firmwarePattern = Pair("^SM-S23[0-9]I.*", null),
            modelNumbers = listOf(67),
        ),
        StarPrinterModel.SK1_4x to ModelSpec(
            emulation = StarPrinterEmulation.StarPRNT,
            name = "SK1_4X",
            hasRollPaper = true,
            firmwarePattern = Pair("^SK1-4[0-9].*", null),
            modelNumbers = listOf(81),
            modelPattern = Pair("^SK1-4[0-9].*", null),
        ),
        StarPrinterModel.SK5_3x to ModelSpec(
            emulation = StarPrinterEmulation.StarPRNT,
            name = "SK5_3X",
            hasRollPaper = true,
            firmwarePattern = Pair("^SK5-3[0-9].*", null),
            alternatePattern = Pair("^SK5.*\\(STR-001\\)$", null),
            modelNumbers = listOf(79),
            modelPattern = Pair("^SK5.*", null),
        ),
    )

internal fun ModelSpec.Companion.findByBluetoothName(bluetoothDeviceName: String): ModelStatus {
    return PrinterSpecs.identifyByBluetoothName(
        bluetoothDeviceName = bluetoothDeviceName,
        specsByModel = ModelSpec.modelSpecs,
    )
}

/**
 * productId defaults to null so callers with only a name can use this. USB device connections pass
 * both values, while USB accessory connections pass only the name.
 */
internal fun ModelSpec.Companion.findByProductName(productName: String?, productId: Int? = null): ModelStatus {
    return PrinterSpecs.identifyByModelName(
        modelName = productName,
        modelNumber = productId,
        specsByModel = ModelSpec.modelSpecs,
    )
}

internal fun ModelSpec.Companion.findByName(name: String?): ModelStatus {
    return PrinterSpecs.identifyByAlternateName(
        alternateDeviceName = name,
        specsByModel = ModelSpec.modelSpecs,
    )
}

internal fun ModelSpec.Companion.findByMacName(macName: String?): ModelStatus {
    return PrinterSpecs.identifyByUsbName(
        usbDeviceName = macName,
        specsByModel = ModelSpec.modelSpecs,
    )
}

internal fun ModelSpec.Companion.findByFirmwareName(firmwareName: String): ModelStatus {
    return PrinterSpecs.identifyByFirmwareName(
        firmwareName = firmwareName,
        specsByModel = ModelSpec.modelSpecs,
    )
}

internal fun ModelSpec.Companion.findByPeripheralName(peripheralName: String): ModelStatus {
    return PrinterSpecs.identifyByPeripheralName(
        peripheralName = peripheralName,
        specsByModel = ModelSpec.modelSpecs,
    )
}

/**
 * Each capability query looks up this model and treats a missing entry as lacking the feature.
 */
internal fun StarPrinterModel.hasCashDrawer(): Boolean {
    return ModelSpec.modelSpecs[this]?.hasCashDrawer ?: false
}

internal fun StarPrinterModel.hasBuzzer(): Boolean {
    return ModelSpec.modelSpecs[this]?.hasBuzzer ?: false
}

internal fun StarPrinterModel.hasCutter(): Boolean {
    return ModelSpec.modelSpecs[this]?.hasCutter ?: false
}

internal fun StarPrinterModel.hasAutoCutter(): Boolean {
    return ModelSpec.modelSpecs[this]?.hasAutoCutter ?: false
}

internal fun StarPrinterModel.hasBlackMark(): Boolean {
    return ModelSpec.modelSpecs[this]?.hasBlackMark ?: false
}

internal fun StarPrinterModel.hasPresenter(): Boolean {
    return ModelSpec.modelSpecs[this]?.hasPresenter ?: false
}

/**
 * Yields 0 when the model has no entry in the table.
 */
internal fun StarPrinterModel.defaultWidth(): Int {
    return ModelSpec.modelSpecs[this]?.defaultWidth ?: 0
}

internal fun StarPrinterModel.hasRollPaper(): Boolean {
    return ModelSpec.modelSpecs[this]?.hasRollPaper ?: false
}

/**
 * Null when the model has no entry, so callers must handle an absent interface spec.
 */
internal fun StarPrinterModel.getInterfaceSpec(): InterfaceSet? {
    return ModelSpec.modelSpecs[this]?.interfaceSpec
}

/**
 * The connection classes assign this result straight to their emulation property, so an unlisted
 * model leaves them on Unknown.
 */
internal fun StarPrinterModel.getEmulation(): StarPrinterEmulation {
    return ModelSpec.modelSpecs[this]?.emulation ?: StarPrinterEmulation.Unknown
}

internal fun StarPrinterModel.getPortName(): String? {
    return ModelSpec.modelSpecs[this]?.portName
}

internal fun StarPrinterModel.isEncrypted(): Boolean {
    return ModelSpec.modelSpecs[this]?.isEncrypted ?: false
}

/**
 * A model with no firmware version of its own gets the library's default version value.
 */
internal fun StarPrinterModel.getFirmwareVersion(): String {
    return ModelSpec.modelSpecs[this]?.minimumFirmwareVersion
        ?: com.starmicronics.stario10.internal.command.BroadcastRequestCommand.ProtocolVersion.V1_0_0.version
}

internal fun StarPrinterModel.isLineMode(): Boolean {
    return ModelSpec.modelSpecs[this]?.isLineMode ?: false
}
