/*
 * The ESC/POS command templates that the print code fills in and sends: each function returns the
 * one shared array of its command, so a parameter byte set on it stays set for the next caller
 * (callers that must not leave a change behind take copyOf() first). The parameter byte is index 2
 * unless said otherwise.
 */
package printing.codec

object CommandBuffers {
    /** ESC @: initialise the printer (clears styles and the line buffer). */
    private val init = byteArrayOf(0x1B, 0x40)

    /** ESC E n: bold off (0) or on (1). */
    private val bold = byteArrayOf(0x1B, 0x45, 0x00)

    /** LF: print the line buffer and feed one line. */
    private val feed = byteArrayOf(0x0A)

    /** ESC a n: align left (0), centre (1) or right (2). */
    private val align = byteArrayOf(0x1B, 0x61, 0x00)

    /** ESC J n: print the buffer and feed n dots (n at index 2). */
    private val status = byteArrayOf(0x1B, 0x4A, 0x00)

    /** ESC p m t1 t2: pulse cash drawer pin m (index 2) on for t1*2 ms (3), off for t2*2 ms (4). */
    private val index = byteArrayOf(0x1B, 0x70, 0x00, 0x00, 0x00)

    /** GS ! n: character size, width multiplier in the high nibble, height in the low one. */
    private val prefix = byteArrayOf(0x1D, 0x21, 0x00)

    /** ESC t n: select character code table n. */
    private val select = byteArrayOf(0x1B, 0x74, 0x00)

    /** FS &: enter double-byte (Chinese) character mode. */
    private val start = byteArrayOf(0x1C, 0x26)

    /** ESC M n: select character font n. */
    private val suffix = byteArrayOf(0x1B, 0x4D, 0x00)

    /** GS V m n: feed n dots (index 3) and cut, m = 0x42 (index 2) for a partial cut. */
    private val mode = byteArrayOf(0x1D, 0x56, 0x42, 0x00)

    fun initBuffer(): ByteArray = init
    fun boldBuffer(): ByteArray = bold
    fun feedBuffer(): ByteArray = feed
    fun alignBuffer(): ByteArray = align
    fun statusBuffer(): ByteArray = status
    fun indexBuffer(): ByteArray = index
    fun prefixBuffer(): ByteArray = prefix
    fun selectBuffer(): ByteArray = select
    fun startBuffer(): ByteArray = start
    fun suffixBuffer(): ByteArray = suffix
    fun modeBuffer(): ByteArray = mode
}
