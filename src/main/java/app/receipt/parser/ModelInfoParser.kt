/*
 * Sends the firmware info command and scans the reply for a frame that starts with ESC '#' '*' ','
 * and ends with LF then NULL. The text between becomes the payload. ModelSpec picks a model
 * from the payload, and the payload also yields a version string. Both are saved through
 * updateModel and updateFirmwareVersion, and the returned range spans the whole frame.
 */
package app.receipt.parser

import android.util.Range
import com.starmicronics.stario10.StarPrinterModel
import com.starmicronics.stario10.internal.util.ControlChar
import command.FirmwareInfoCommandBuilder
import printer.connection.ModelSpec
import printer.connection.findByFirmwareName

internal class ModelInfoParser : AbstractParser() {
    override val commands: List<Byte> = FirmwareInfoCommandBuilder.build().toMutableList()

    override fun parse(data: List<Byte>, length: Int): ParseResult {
        // Six bytes is the smallest frame: four marker bytes plus LF and NULL. The outer loop
        // stops at length - 6, which keeps index + 3 in range.
        if (length < 6) {
            return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Incomplete)
        }

        var frameStartIndex = 0
        var payloadStartIndex = 0
        var payloadEndIndex = 0
        var payload: String? = null

        for (index in 0..length - 6) {
            if (data[index] == ControlChar.ESC.value) {
                if (data[index + 1] == '#'.code.toByte()
                    && data[index + 2] == '*'.code.toByte()
                    && data[index + 3] == ','.code.toByte()
                ) {
                    frameStartIndex = index
                    payloadStartIndex = frameStartIndex + 4

                    // The payload runs from after the comma up to, not including, the LF.
                    // payloadEndIndex is its last byte, so payloadEndIndex + 3 falls just past the
                    // NULL.
                    for (searchIndex in payloadStartIndex..<length) {
                        if (data[searchIndex - 1] == ControlChar.LF.value && data[searchIndex] == ControlChar.NULL.value) {
                            payloadEndIndex = searchIndex - 2
                            payload = String(data.toByteArray().copyOfRange(payloadStartIndex, searchIndex - 1))
                            break
                        }
                    }

                    if (payload != null) {
                        break
                    }
                }
            }
        }

        if (payload == null) {
            // With no complete frame yet, parse returns Incomplete rather than Failure so that
            // more bytes can arrive.
            return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Incomplete)
        } else {
            var modelName: String? = null
            val model = ModelSpec.findByFirmwareName(payload)

            if (model.model == StarPrinterModel.SP700) {
                // For SP700 the first two characters are dropped, plus two more when the rest
                // starts with J1, T1 or KR. For example, "12T1V2.0" gives "V2.0".
                modelName = payload.substring(2)
                if (modelName.startsWith("J1") || modelName.startsWith("T1") || modelName.startsWith("KR")) {
                    modelName = modelName.substring(2)
                }
            } else {
                // Other models need exactly one "Ver" in the payload, and the text after it
                // becomes the version. For example, "ABC Ver3.1" gives "3.1".
                val parts = payload.split("Ver")
                if (parts.size == 2) {
                    modelName = parts[1]
                }
            }

            if (model.model == StarPrinterModel.Unknown || modelName == null) {
                return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Failure)
            }

            updateModel(model)
            updateFirmwareVersion(modelName)

            return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Success, Range(frameStartIndex, payloadEndIndex + 3))
        }
    }

    companion object
}
