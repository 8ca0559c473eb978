package app.receipt.parser

/** Reads one kind of printer answer out of the bytes received so far. */
interface CommandParser {
    /** The request bytes that make the printer send what this parser reads. */
    val commands: List<Byte>

    /** Parses the first [length] bytes of [data]. */
    fun parse(data: List<Byte>, length: Int): ParseResult
}
