/*
 * Reads the first reply byte into a fresh PrinterInfo, sets blackMarkError when that byte is 0x80
 * or more, and stores the result. The printerInfo getter returns what parse stored.
 */
package app.receipt.parser

import android.util.Range
import com.starmicronics.stario10.StarIO10UnknownException
import com.starmicronics.stario10.internal.StarIO10ErrorMessage
import log.Logger
import printer.model.PrinterInfo

internal class ErrorParser : CommandParser {
    override val commands: List<Byte> = emptyList()

    override fun parse(data: List<Byte>, length: Int): ParseResult {
        if (length == 0) {
            return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Incomplete)
        }

        val printerInfo = PrinterInfo()
        // Masking with 0xff maps the signed byte to 0 to 255, so bytes that are negative as Byte
        // still compare correctly; for example, 0x90 becomes 144.
        printerInfo.blackMarkError = (data[0].toInt() and 0xff) >= 0x80
        printerInfo.hasError = false

        setPrinterInfo(printerInfo)
        // Reports success over the first byte alone. Any bytes after it are not read.
        return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Success, Range(0, 1))
    }

    val printerInfo: PrinterInfo
        get() {
            // 尚未解析到信息时记录并抛出异常
            this.printerInfoOrNull?.let { return it }
                ?: run { val throwable =  StarIO10UnknownException(StarIO10ErrorMessage.unknownMessage())
                                Logger.of(this)
                                                   .log { Logger.describe(throwable) }
                            throw throwable }

        }

    fun setPrinterInfo(info: PrinterInfo) {
        printerInfoOrNull = info
    }

    private var printerInfoOrNull: PrinterInfo? = null
}
