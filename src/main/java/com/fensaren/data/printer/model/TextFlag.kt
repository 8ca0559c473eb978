/*
 * Holds a text alignment and maps it to and from indices 0–2. Unknown values fall back to left.
 */
package com.fensaren.data.printer.model

open class TextFlag {
    open var alignment: String = "left"

    /**
     * Reads the argument, not the `alignment` field.
     */
    fun getAlignmentIndex(alignment: String): Int {
        return when (alignment) {
            "left" -> 0
            "middle" -> 1
            "right" -> 2
            else -> 0
        }
    }

    fun saveAlignment(alignmentIndex: Int) {
        alignment = when (alignmentIndex) {
            0 -> "left"
            1 -> "middle"
            2 -> "right"
            else -> "left"
        }
    }
}
