/*
 * Scans a byte buffer for a four-byte status frame, checking one header byte and three payload
 * bytes by their flag bits. parse tries each offset through parseFrame. On a match, parseFrame
 * decodes flags into a ParseState, stores it in a shared field and reports the frame's range.
 * getState works only after some parse call has produced a Success.
 */
package app.command.parser

import android.util.Range
import app.command.bits.ByteFlags
import app.command.status.ParseState
import app.printer.log.LogMessages
import com.starmicronics.stario10.internal.StarIO10ErrorMessage
import com.starmicronics.stario10.StarIO10UnknownException

/**
 * 命令解析器基类
 * 从数据流中逐帧匹配并返回 ParseResult。
 */
abstract class CommandParser : ResponseParser {

    /**
     * Overwritten only on Success, so Failure and Incomplete leave the previous frame's state in
     * place across parse calls.
     */
    private var state: ParseState? = null  // 最近一次解析成功的状态

    abstract fun shouldStop(): Boolean     // 为 true 时不再跳过解析失败的偏移

    /** 起始字节（0x33） */
    override val startBytes = listOf(0x33.toByte())

    /** 从各偏移依次尝试解析一帧；结果不是 Failure 或 [shouldStop] 为 true 时返回该结果，否则返回 Incomplete */
    override fun parse(data: List<Byte>, count: Int): ParseResult {
        // Example: the header check fails at offsets 0 and 1, and offset 2 holds a valid frame
        // with count 6, so Success with Range(2, 6) is returned. count must not exceed data.size,
        // or indexing throws.
        for (i in 0 until count) {
            val result = parseFrame(data, count, i)
            // Incomplete is not Failure, so a truncated frame ends the scan at once. When
            // shouldStop() is true, the first offset's result is returned even if it is Failure.
            if ((shouldStop()) || (result.status != com.starmicronics.stario10.internal.commandparser.ParseResult.Failure)) {
                return result
            }
        }
        // Reached only when every offset fails, including count zero, where the loop never runs.
        return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Incomplete)
    }

    /** 返回最近一次解析成功的状态；尚无状态时记录日志并抛出 StarIO10UnknownException */
    fun getState(): ParseState =
        state ?: run {
            val e = StarIO10UnknownException(StarIO10ErrorMessage.a.a())
            LogMessages.formatter.loggerFor(this).error {
                LogMessages.formatter.messageOf(e)
            }

            throw e
        }

    /**
     * 按偏移尝试解析一帧：
     * - 偏移超出数据或剩余不足 4 字节：Incomplete
     * - 起始字节或后续 3 个字节不合法：Failure
     * - 否则解码 4 字节并保存为 state，返回 Success 及帧范围
     */
    private fun parseFrame(bytes: List<Byte>, count: Int, offset: Int): ParseResult {
        val remainingCount = count - offset
        if (remainingCount <= 0) {
            return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Incomplete)
        }

        // The header check comes before the length check. A stray byte therefore fails at once and
        // parse moves on, while a real header near the end yields Incomplete so the caller can
        // wait for more bytes.
        if (!(isHeaderByte(bytes[offset]))) {
            return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Failure)
        }
        if (remainingCount < 4) {
            return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Incomplete)
        }
        for (i in 1 until 4) {
            if (!(isPayloadByte(bytes[offset + i]))) {
                return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Failure)
            }
        }

        // Only the first three bytes feed the decoded state; the fourth is checked but never read.
        // The range's upper bound is one past the last frame byte, matching subList.
        this.state = decodeState(bytes.subList(offset, offset + 4))
        return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Success, Range(offset, offset + 4))
    }

    /** 是否为起始字节：bit0、bit1、bit7 未置位且 bit4 置位 */
    private fun isHeaderByte(byte: Byte): Boolean {
        val f = ByteFlags(byte)
        return !f.isSet(ByteFlags.bit0()) &&
            !f.isSet(ByteFlags.bit1()) &&
            f.isSet(ByteFlags.bit4()) &&
            !f.isSet(ByteFlags.bit7())
    }

    /** 是否为后续字节：bit4、bit7 均未置位 */
    private fun isPayloadByte(byte: Byte): Boolean {
        val flags = ByteFlags(byte)
        return !flags.isSet(ByteFlags.bit4()) && !flags.isSet(ByteFlags.bit7())
    }

    /** 将 4 字节中的前 3 字节标志位解码为 [ParseState] */
    private fun decodeState(bytes: List<Byte>): ParseState {
        val parseState = ParseState()
        parseState.setByte0Bit2((bytes[0].toInt()).let { ByteFlags(it.toByte()).isSet(ByteFlags.bit2()) })
        parseState.setByte0Bit3((bytes[0].toInt()).let { ByteFlags(it.toByte()).isSet(ByteFlags.bit3()) })
        parseState.setByte0Bit5((bytes[0].toInt()).let { ByteFlags(it.toByte()).isSet(ByteFlags.bit5()) })
        // Byte 1's flags go into the nested errorState object, not onto ParseState itself.
        parseState.errorState().setByte1Bit2((bytes[1].toInt()).let { ByteFlags(it.toByte()).isSet(ByteFlags.bit2()) })
        parseState.errorState().setByte1Bit3((bytes[1].toInt()).let { ByteFlags(it.toByte()).isSet(ByteFlags.bit3()) })
        parseState.errorState().setByte1Bit5((bytes[1].toInt()).let { ByteFlags(it.toByte()).isSet(ByteFlags.bit5()) })
        // True only when both bits are set, so bit0 set with bit1 clear gives false.
        parseState.setByte2Bits0And1(((bytes[2].toInt()).let { ByteFlags(it.toByte()).isSet(ByteFlags.bit0()) }) && (((bytes[2].toInt()).let { ByteFlags(it.toByte()).isSet(ByteFlags.bit1()) })))
        parseState.setByte2Bits2And3(((bytes[2].toInt()).let { ByteFlags(it.toByte()).isSet(ByteFlags.bit2()) }) && (((bytes[2].toInt()).let { ByteFlags(it.toByte()).isSet(ByteFlags.bit3()) })))

        return parseState
    }
}
