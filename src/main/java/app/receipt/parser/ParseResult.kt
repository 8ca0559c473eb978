package app.receipt.parser

import android.util.Range

/** How far a parser got with the bytes it was given, and which of them the answer took up. */
class ParseResult(
    val result: com.starmicronics.stario10.internal.commandparser.ParseResult,
    val range: Range<Int> = Range(0, 0),
)
