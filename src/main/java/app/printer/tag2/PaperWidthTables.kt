/*
 * Dot widths per resolution key for 58 mm and 80 mm paper.
 */
package app.printer.tag2

val paperWidths58mm = mapOf(
    "180dpi" to 384,
    "203dpi" to 410,
    "300dpi" to 665
)
val paperWidths80mm = mapOf(
    "180dpi" to 576,
    "203dpi" to 640,
    "300dpi" to 945
)
