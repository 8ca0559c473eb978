/*
 * commands comes from CommandBuilder. parse checks the first reply byte with isKnownStatus, maps
 * it through buildPrinterInfo and stores the result in printerInfo. When the byte is rejected,
 * printerInfo keeps its previous value, which is null before any success.
 */
package app.receipt.parser

import android.util.Range
import util.BitField
import printer.command.CommandBuilder
import printer.model.PrinterInfo

/**
 * SupportedStatusParser
 *
 * Parses the first status byte into a [PrinterInfo]; the parse fails when the byte does not carry
 * the expected fixed bits.
 */
internal class SupportedStatusParser : CommandParser {
    override val commands: List<Byte> = CommandBuilder.build().toMutableList()

    override fun parse(data: List<Byte>, length: Int): ParseResult {
        if (length == 0) {
            return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Incomplete)
        }

        if (isKnownStatus(data[0])) {
            storePrinterInfo(buildPrinterInfo(data[0]))
        } else {
            return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Failure)
        }

        return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Success, Range(0, 1))
    }

    /**
     * Example: 0x10 passes because bit 4 is set and bit 0 is clear; 0x11 and 0x00 both fail.
     */
    fun isKnownStatus(firstStatus: Byte): Boolean {
        return !BitField(firstStatus).isSet(BitField.bit0) && BitField(firstStatus).isSet(
            BitField.bit4
        )
    }

    fun buildPrinterInfo(firstStatus: Byte): PrinterInfo {
        val printerInfo = PrinterInfo()

        val hasLineHeatError = BitField(firstStatus).isSet(BitField.bit1)
        val hasTemperatureError =
            BitField(firstStatus).isSet(BitField.bit2) || BitField(
                firstStatus
            ).isSet(BitField.bit5)
        val cutFrequently = BitField(firstStatus).isSet(BitField.bit3)
        val roughPaperError = BitField(firstStatus).isSet(BitField.bit6)
        val blackMarkError = BitField(firstStatus).isSet(BitField.bit7)

        printerInfo.detail.lineHeatError = hasLineHeatError
        printerInfo.temperatureError = hasTemperatureError
        printerInfo.cutFrequently = cutFrequently
        printerInfo.detail.roughPaperError = roughPaperError
        printerInfo.blackMarkError = blackMarkError
        // hasError depends only on the line heat, cut and rough paper bits. Temperature and black
        // mark are stored but never set it. Example: 0x94 is accepted and sets temperatureError
        // and blackMarkError, yet hasError stays false.
        printerInfo.hasError = hasLineHeatError || cutFrequently || roughPaperError

        return printerInfo
    }

    private fun storePrinterInfo(printerInfo: PrinterInfo) {
        this.printerInfo = printerInfo
    }

    var printerInfo: PrinterInfo? = null
        private set
}
