/*
 * Text block with spacing above, divider below and inherited alignment.
 */
package com.fensaren.data.printer.model

data class TextSetting(
    var blank_line_above: Int = 0,
    var split_line_below: Boolean = false,
    var text: String = "",
) : TextFlag()
