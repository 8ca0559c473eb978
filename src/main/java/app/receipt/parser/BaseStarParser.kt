/*
 * Decodes a fixed four-byte printer status from a byte stream and keeps the latest decode as a
 * PrinterInfo. parse tries each offset through tryParseAt. tryParseAt checks for a lead byte,
 * waits for three tail bytes, and then passes those four bytes to buildState. state throws until a
 * decode has succeeded, so callers read it only after parse returns com.starmicronics.stario10.internal.commandparser.ParseResult.Success.
 */
package app.receipt.parser

import android.util.Range
import com.starmicronics.stario10.StarIO10UnknownException
import com.starmicronics.stario10.internal.StarIO10ErrorMessage
import log.Logger
import printer.model.PrinterInfo
import util.BitField

abstract class BaseStarParser : CommandParser {
    override val commands: List<Byte> = listOf(0x33)

    /**
     * Only tryParseAt assigns state. Reading it before any successful decode logs and throws
     * StarIO10UnknownException.
     */
    var state: PrinterInfo
        get() = fieldState ?: run {
            val e = StarIO10UnknownException(StarIO10ErrorMessage.unknownMessage())
            Logger.of(this).log { Logger.describe(e) }
            throw e
        }
        private set(value) {
            fieldState = value
        }

    private var fieldState: PrinterInfo? = null

    /**
     * Returns the first result that is not com.starmicronics.stario10.internal.commandparser.ParseResult.Failure, or the very first result when
     * isEndOfStream is true. Empty input, or input where every offset fails, yields
     * com.starmicronics.stario10.internal.commandparser.ParseResult.Incomplete.
     */
    override fun parse(data: List<Byte>, length: Int): ParseResult {
        for (index in 0 until length) {
            val result = tryParseAt(data, length, index)
            if (isEndOfStream || result.result != com.starmicronics.stario10.internal.commandparser.ParseResult.Failure) {
                return result
            }
        }
        return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Incomplete)
    }

    abstract val isEndOfStream: Boolean

    // A status is one lead byte followed by three tail bytes
    fun tryParseAt(data: List<Byte>, length: Int, index: Int): ParseResult {
        if (length <= index) {
            return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Incomplete)
        }

        if (!isLeadByte(data[index])) {
            return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Failure)
        }

        // A lead byte with fewer than three bytes after it gives com.starmicronics.stario10.internal.commandparser.ParseResult.Incomplete, which parse
        // returns at once without trying later offsets.
        if (length < index + 4) {
            return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Incomplete)
        }

        for (x in 1..3) {
            if (!isTailByte(data[x + index])) {
                return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Failure)
            }
        }

        state = buildState(data.subList(index, index + 4))

        return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Success, Range(index, index + 4))
    }

    /**
     * Needs at least three bytes; byte 3 is never read. Over-temperature and high voltage each
     * need both bits of their pair, so a byte 2 of 0x01 leaves both false.
     */
    fun buildState(data: List<Byte>): PrinterInfo {
        val state = PrinterInfo()

        state.unitClosed = BitField(data[0]).getBool(BitField.bit2)
        state.paperRolled = BitField(data[0]).getBool(BitField.bit3)
        state.ribbonOut = BitField(data[0]).getBool(BitField.bit5)

        state.detail.coverOpen = BitField(data[1]).getBool(BitField.bit2)
        state.detail.jobBusy = BitField(data[1]).getBool(BitField.bit3)
        state.detail.paperEmpty = BitField(data[1]).getBool(BitField.bit5)

        state.overTemp = (
            BitField(data[2]).getBool(BitField.bit0) &&
            BitField(data[2]).getBool(BitField.bit1)
        )

        state.highVoltage = (
            BitField(data[2]).getBool(BitField.bit2) &&
            BitField(data[2]).getBool(BitField.bit3)
        )

        return state
    }

    /**
     * Needs bits 0, 1 and 7 clear and bit 4 set. For example, 0x10 and 0x1C pass, while 0x11 fails
     * on bit 0.
     */
    fun isLeadByte(byte: Byte): Boolean {
        return !BitField(byte).getBool(BitField.bit0) &&
               !BitField(byte).getBool(BitField.bit1) &&
               BitField(byte).getBool(BitField.bit4) &&
               !BitField(byte).getBool(BitField.bit7)
    }

    private fun isTailByte(byte: Byte): Boolean {
        return !BitField(byte).getBool(BitField.bit4) &&
               !BitField(byte).getBool(BitField.bit7)
    }
}
