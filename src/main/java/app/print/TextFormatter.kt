/*
 * Lays out receipt text on the printer's grid of character cells: a character that takes more than
 * one byte in UTF-8 (CJK, Thai, accented letters...) fills two cells, as PrinterHelper.displayWidth
 * counts, and every cell counts twice when the text prints at double width.
 */
package app.print

object TextFormatter {

    /** The cells the text fills. */
    fun width(text: String, doubleWidth: Boolean): Int =
        text.sumOf { cellsOf(it, doubleWidth) }

    /**
     * The text broken into lines of at most maxWidth cells, at spaces where it can and inside a
     * word longer than a line. Every line after the first starts with indent spaces, so it lines up
     * under the first line's text. Blank text gives no lines.
     */
    fun wrapText(text: String, doubleWidth: Boolean, maxWidth: Int, indent: Int): MutableList<String> {
        val lines = mutableListOf<String>()
        if (text.isBlank() || maxWidth <= 0) return lines
        val pad = " ".repeat(indent.coerceIn(0, maxWidth - 1))
        var line = StringBuilder()
        var used = 0
        var rest = text.trimEnd()
        while (rest.isNotEmpty()) {
            val word = rest.takeWhile { it != ' ' }.ifEmpty { " " }
            rest = rest.substring(word.length)
            val wordWidth = width(word, doubleWidth)
            if (used + wordWidth <= maxWidth) {
                line.append(word)
                used += wordWidth
                continue
            }
            if (word == " ") {
                // A space at the end of a full line just ends it.
                lines.add(line.toString())
                line = StringBuilder(pad)
                used = width(pad, doubleWidth)
                continue
            }
            if (wordWidth <= maxWidth - width(pad, doubleWidth) && line.isNotBlank()) {
                lines.add(line.toString().trimEnd())
                line = StringBuilder(pad).append(word)
                used = width(pad, doubleWidth) + wordWidth
                continue
            }
            // The word is longer than a line: it is cut where the line is full.
            for (c in word) {
                val cells = cellsOf(c, doubleWidth)
                if (used + cells > maxWidth && line.isNotBlank()) {
                    lines.add(line.toString().trimEnd())
                    line = StringBuilder(pad)
                    used = width(pad, doubleWidth)
                }
                line.append(c)
                used += cells
            }
        }
        if (line.isNotBlank()) lines.add(line.toString().trimEnd())
        return lines
    }

    private fun cellsOf(c: Char, doubleWidth: Boolean): Int {
        val cells = if (c.toString().toByteArray(Charsets.UTF_8).size > 1) 2 else 1
        return if (doubleWidth) cells * 2 else cells
    }
}
