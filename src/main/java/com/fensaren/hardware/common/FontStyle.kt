/*
 * How a built-in printer prints one line or column of text: text size in pixels, ESC/POS-style
 * width and height scale (0 normal, 1 double), bold, struck-through, alignment, and the blank
 * margin mode of the line.
 */
package com.fensaren.hardware.common

import com.fensaren.hardware.common.enums.Align

data class FontStyle(
    val textSize: Int = 24,
    val scaleWidth: Int = 0,
    val scaleHeight: Int = 0,
    val bold: Boolean = false,
    val strikeThrough: Boolean = false,
    val align: Align = Align.LEFT,
    val blankSize: Int = 0,
)
