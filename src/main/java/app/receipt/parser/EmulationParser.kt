/*
 * Decodes a variable-length printer status from a byte stream, together with an optional counted
 * block that can carry a payload, and keeps the latest status and payload. parse tries each offset
 * through parseAt. parseAt reads the status length from the lead byte with computeLength, walks
 * the block announced by the second byte, and then decodes the status bytes with buildState. The
 * constructor's emulation only changes which bit of status byte 3 fills byte3EmulationBit. state
 * and payload both throw until a parse has stored them, so they are read after com.starmicronics.stario10.internal.commandparser.ParseResult.Success.
 */
package app.receipt.parser

import android.util.Range
import com.starmicronics.stario10.DrawerOpenedMethod
import com.starmicronics.stario10.StarIO10UnknownException
import com.starmicronics.stario10.StarPrinterEmulation
import com.starmicronics.stario10.internal.StarIO10ErrorMessage
import log.Logger
import printer.model.PrinterInfo
import util.BitField
import java.math.BigInteger

abstract class EmulationParser(private val emulation: StarPrinterEmulation) : CommandParser {
    override var commands: List<Byte> = emptyList()

    /**
     * The getter throws StarIO10UnknownException while nothing is stored. After any successful
     * parseAt it holds a list.
     */
    var payload: List<Byte>
        get() = fieldPayload ?: run {
            val e = StarIO10UnknownException(StarIO10ErrorMessage.unknownMessage())
            Logger.of(this).log { Logger.describe(e) }
            throw e
        }
        set(value) { fieldPayload = value }

    private var fieldPayload: List<Byte>? = null

    var state: PrinterInfo
        get() = fieldState ?: run {
            val e = StarIO10UnknownException(StarIO10ErrorMessage.unknownMessage())
            Logger.of(this).log { Logger.describe(e) }
            throw e
        }
        private set(value) { fieldState = value }

    private var fieldState: PrinterInfo? = null

    abstract val isEndOfStream: Boolean

    override fun parse(data: List<Byte>, length: Int): ParseResult {
        for (index in 0 until length) {
            val result = parseAt(data, length, index)
            if (isEndOfStream || result.result != com.starmicronics.stario10.internal.commandparser.ParseResult.Failure) {
                return result
            }
        }
        return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Incomplete)
    }

    private fun parseAt(input: List<Byte>, length: Int, index: Int): ParseResult {
        if (length <= index) {
            return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Incomplete)
        }

        if (!isLeadByte(input[index])) {
            return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Failure)
        }

        val byteCount = computeLength(input[index])

        // Counts below 2 fail because the second status byte is read next. A lead byte of 0x01
        // gives a count of 0 and is rejected here.
        if (byteCount < 2) {
            return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Failure)
        } else if (length < index + byteCount) {
            return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Incomplete)
        }

        var size = index + byteCount
        val statusEnd = index + byteCount

        // Bit 7 of the second byte announces a two-byte count of following bytes
        if (BitField(input[index + 1]).getBool(BitField.bit7)) {
            if (length < statusEnd + 2) {
                return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Incomplete)
            }

            // BigInteger reads the two bytes after the status as a signed big-endian number. So
            // 0x00 0x05 gives 5, and a first byte of 0x80 or above gives a negative count. A
            // negative count empties the search range below and ends in com.starmicronics.stario10.internal.commandparser.ParseResult.Failure.
            val followingByteCount = BigInteger(input.toByteArray().copyOfRange(statusEnd, statusEnd + 2)).toInt()
            // size is measured from the start of input. With index 0, a 7-byte status and a count
            // of 5, size = 7 + 2 + 5 = 14.
            size = statusEnd + 2 + followingByteCount
            // A zero count means no payload is searched for, and size stays statusEnd + 2.
            if (followingByteCount != 0) {
                if (length < size) {
                    return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Incomplete)
                }

                // ':' 'B' is followed by a two-byte length and the payload
                var startIndex = -1
                // The search starts one byte past the first block byte and stops before size - 1,
                // so index2 + 1 stays inside the block. startIndex ends on the 'B'.
                for (index2 in (statusEnd + 3) until (size - 1)) {
                    if (input[index2] == 0x3A.toByte() && input[index2 + 1] == 0x42.toByte()) {
                        startIndex = index2 + 1
                        break
                    }
                }

                if (startIndex == -1) {
                    return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Failure)
                }

                if (size < startIndex + 3) {
                    return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Failure)
                }

                // This length is read signed, like the block count. A negative length, or a
                // payload running past size, fails. For example, a 'B' at 20 with 0x00 0x03 puts
                // the payload at 23 to 25 and needs a size of at least 26.
                val jobIDSize = BigInteger(input.toByteArray().copyOfRange(startIndex + 1, startIndex + 3)).toInt()

                if (jobIDSize < 0 || size < startIndex + 3 + jobIDSize) {
                    return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Failure)
                }

                this.payload = input.slice((startIndex + 3) until (startIndex + 3 + jobIDSize))
            }
        }

        // Only the byteCount status bytes reach buildState, never the block. So the lead byte's
        // count decides how many fields get filled.
        this.state = buildState(input.toByteArray().copyOfRange(index, statusEnd).toList())

        // Stores an empty list only when nothing was stored before, so the payload getter cannot
        // throw after a success. A payload from an earlier call is kept.
        if (this.fieldPayload == null) {
            this.payload = emptyList()
        }

        return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Success, Range(0, size))
    }

    /**
     * Each block runs only when data is long enough for the byte it reads, so a short status
     * leaves later fields at PrinterInfo defaults. Bytes 0 and 8 are never read. For example, a
     * 9-byte status fills fields from bytes 1 through 7 and stops.
     */
    private fun buildState(data: List<Byte>): PrinterInfo {
        val state = PrinterInfo()

        if (2 <= data.size) {
            // Bit 5 becomes 8 and bits 3, 2 and 1 become 4, 2 and 1. So 0x2A gives 8 + 4 + 1 = 13.
            state.detail.byte1Value = (BitField(data[1]).get(BitField.bit5).toInt() shr 2) or
                (BitField(data[1]).get(BitField.bit3).toInt() shr 1) or
                (BitField(data[1]).get(BitField.bit2).toInt() shr 1) or
                (BitField(data[1]).get(BitField.bit1).toInt() shr 1)
        }
        if (3 <= data.size) {
            state.ribbonOut = BitField(data[2]).getBool(BitField.bit5)
            state.paperRolled = BitField(data[2]).getBool(BitField.bit3)
            state.unitClosed = BitField(data[2]).getBool(BitField.bit2)
        }
        if (4 <= data.size) {
            state.detail.byte3Bit6 = BitField(data[3]).getBool(BitField.bit6)
            state.detail.paperEmpty = BitField(data[3]).getBool(BitField.bit5)
            state.detail.jobBusy = BitField(data[3]).getBool(BitField.bit3)
            // StarGraphic takes bit 2; every other emulation takes bit 1.
            state.detail.byte3EmulationBit = if (emulation == StarPrinterEmulation.StarGraphic) {
                BitField(data[3]).getBool(BitField.bit2)
            } else {
                BitField(data[3]).getBool(BitField.bit1)
            }
        }
        if (5 <= data.size) {
            state.detail.byte4Bit6 = BitField(data[4]).getBool(BitField.bit6)
            state.detail.coverOpen = BitField(data[4]).getBool(BitField.bit3)
            state.detail.byte4Bit2 = BitField(data[4]).getBool(BitField.bit2)
            state.detail.byte4Bit1 = BitField(data[4]).getBool(BitField.bit1)
        }
        if (6 <= data.size) {
            state.detail.byte5Bit5 = BitField(data[5]).getBool(BitField.bit5)
            state.highVoltage = BitField(data[5]).getBool(BitField.bit3)
            // Unlike BaseStarParser, either of bits 2 and 1 alone sets overTemp here.
            state.overTemp = BitField(data[5]).getBool(BitField.bit2) ||
                BitField(data[5]).getBool(BitField.bit1)
        }
        if (7 <= data.size) {
            state.detail.byte6Bit1 = BitField(data[6]).getBool(BitField.bit1)
        }
        if (8 <= data.size) {
            // Uses the same packing as computeLength. For example, 0x62 yields 16 + 8 + 1 = 25.
            state.detail.byte7Value = ((BitField(data[7]).get(BitField.bit6).toInt() or
                BitField(data[7]).get(BitField.bit5).toInt()) shr 2) or
                (BitField(data[7]).get(BitField.bit3).toInt() shr 1) or
                (BitField(data[7]).get(BitField.bit2).toInt() shr 1) or
                (BitField(data[7]).get(BitField.bit1).toInt() shr 1)
        }
        if (10 <= data.size) {
            state.detail.byte9Bit6 = BitField(data[9]).getBool(BitField.bit6)
            state.detail.byte9Bit5 = BitField(data[9]).getBool(BitField.bit5)
            state.detail.byte9Bit3 = BitField(data[9]).getBool(BitField.bit3)
            state.detail.byte9Bit2 = BitField(data[9]).getBool(BitField.bit2)
            state.detail.byte9Bit1 = BitField(data[9]).getBool(BitField.bit1)
        }
        if (11 <= data.size) {
            state.detail.byte10Bit6 = BitField(data[10]).getBool(BitField.bit6)
            state.detail.byte10Bit5 = BitField(data[10]).getBool(BitField.bit5)
            state.detail.byte10Bit3 = BitField(data[10]).getBool(BitField.bit3)
        }
        if (12 <= data.size) {
            state.detail.byte11Value = ((BitField(data[11]).get(BitField.bit6).toInt() or
                BitField(data[11]).get(BitField.bit5).toInt()) shr 2) or
                (BitField(data[11]).get(BitField.bit3).toInt() shr 1) or
                (BitField(data[11]).get(BitField.bit2).toInt() shr 1) or
                (BitField(data[11]).get(BitField.bit1).toInt() shr 1)
        }
        if (13 <= data.size) {
            // ByCommand when bit 6 is set, ByHand otherwise. Bit 3 below and byte 13 follow the
            // same rule.
            state.detail.byte12Bit6 = if ((BitField(data[12]).get(BitField.bit6).toInt() shr 6) == 1) {
                DrawerOpenedMethod.ByCommand
            } else {
                DrawerOpenedMethod.ByHand
            }
            state.detail.byte12Bit5 = BitField(data[12]).getBool(BitField.bit5)
            state.detail.byte12Bit3 = if ((BitField(data[12]).get(BitField.bit3).toInt() shr 3) == 1) {
                DrawerOpenedMethod.ByCommand
            } else {
                DrawerOpenedMethod.ByHand
            }
            state.detail.byte12Bit2 = BitField(data[12]).getBool(BitField.bit2)
            // Inverted: true when bit 1 is clear.
            state.detail.byte12Bit1Clear = !BitField(data[12]).getBool(BitField.bit1)
        }
        if (14 <= data.size) {
            state.detail.byte13Bit6 = if ((BitField(data[13]).get(BitField.bit6).toInt() shr 6) == 1) {
                DrawerOpenedMethod.ByCommand
            } else {
                DrawerOpenedMethod.ByHand
            }
            state.detail.byte13Bit5 = BitField(data[13]).getBool(BitField.bit5)
            state.detail.byte13Bit3 = if ((BitField(data[13]).get(BitField.bit3).toInt() shr 3) == 1) {
                DrawerOpenedMethod.ByCommand
            } else {
                DrawerOpenedMethod.ByHand
            }
            state.detail.byte13Bit2 = BitField(data[13]).getBool(BitField.bit2)
            state.detail.byte13Bit1Clear = !BitField(data[13]).getBool(BitField.bit1)
        }
        if (15 <= data.size) {
            state.detail.byte14Bit6 = BitField(data[14]).getBool(BitField.bit6)
            state.detail.byte14Bit5 = BitField(data[14]).getBool(BitField.bit5)
            state.detail.byte14Bit3 = BitField(data[14]).getBool(BitField.bit3)
            state.detail.byte14Bit2 = BitField(data[14]).getBool(BitField.bit2)
        }
        if (16 <= data.size) {
            state.detail.byte15Bit6 = BitField(data[15]).getBool(BitField.bit6)
            state.detail.byte15Bit5 = BitField(data[15]).getBool(BitField.bit5)
            // Bits 3, 2 and 1 shift down one place into 0 to 7. For example, 0x0A gives 5.
            state.detail.byte15Value = (BitField(data[15]).get(BitField.bit1).toInt() or
                BitField(data[15]).get(BitField.bit3).toInt() or
                BitField(data[15]).get(BitField.bit2).toInt()) shr 1
        }

        return state
    }

    /**
     * Needs bit 0 set with bits 4 and 7 clear. BaseStarParser's lead needs bit 0 clear and bit 4
     * set, so no byte is a lead for both.
     */
    private fun isLeadByte(byte: Byte): Boolean {
        return BitField(byte).getBool(BitField.bit0) &&
               !BitField(byte).getBool(BitField.bit4) &&
               !BitField(byte).getBool(BitField.bit7)
    }

    // Byte count held in bits 1-3, 5 and 6 of the lead byte
    fun computeLength(byte: Byte): Int {
        // Bits 6 and 5 move down two places and bits 3 to 1 move down one, giving 0 to 31. For
        // example, 0x23 gives 8 + 1 = 9.
        return ((BitField(byte).get(BitField.bit6).toInt() or BitField(byte).get(BitField.bit5).toInt()) shr 2) or
               (BitField(byte).get(BitField.bit3).toInt() shr 1) or
               (BitField(byte).get(BitField.bit2).toInt() shr 1) or
               (BitField(byte).get(BitField.bit1).toInt() shr 1)
    }
}
