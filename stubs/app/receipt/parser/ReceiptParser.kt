/*
 * Stand-in for the StarIO10 SDK's reader of a LAN printer's answer to the discovery broadcast (the
 * SDK is not served by the registry this project builds from, and the answer's layout is the
 * printer's own). The stand-in takes the answer framed like the request: a 16-byte function tag
 * "STR_BCAST" and an 8-byte tag "RS" plus the protocol version, both NUL-padded, followed by the
 * MAC address, IP address, host name, model name and firmware version as NUL-ended ASCII texts.
 */
package app.receipt.parser

import android.util.Range
import printer.model.PrinterSettings

class ReceiptParser {
    private var settings: PrinterSettings? = null

    fun parse(data: List<Byte>, length: Int): ParseResult {
        val answer = data.take(length).toByteArray()
        if (answer.size < 24) {
            return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Incomplete)
        }
        val functionTag = String(answer, 0, 16, Charsets.US_ASCII).trimEnd('\u0000')
        val answerTag = String(answer, 16, 8, Charsets.US_ASCII).trimEnd('\u0000')
        if (functionTag != "STR_BCAST" || !answerTag.startsWith("RS")) {
            return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Failure)
        }
        val texts = String(answer, 24, answer.size - 24, Charsets.US_ASCII).split('\u0000')
        if (texts.size < 6) {
            return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Incomplete)
        }
        settings = PrinterSettings(
            macAddress = texts[0],
            ipAddress = texts[1],
            hostName = texts[2],
            name = texts[3],
            firmwareVersion = texts[4],
        )
        return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Success, Range(0, answer.size))
    }

    /** What the last answer that parsed told about the printer. */
    fun settings(): PrinterSettings = settings ?: PrinterSettings()
}
