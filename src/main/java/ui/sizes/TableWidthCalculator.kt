/*
 * Returns a column's width in dp as a Float, reading from a ten-entry table when tips are enabled
 * and an eight-entry table otherwise.
 */
package ui.sizes

import androidx.compose.ui.unit.dp

object TableWidthCalculator {

    private val defaultWidth = arrayOf(145.dp, 160.dp, 120.dp, 165.dp, 135.dp, 150.dp, 150.dp, 150.dp)
    private val tipsWidth = arrayOf(
        145.dp,
        160.dp,
        120.dp,
        165.dp,
        135.dp,
        135.dp,
        135.dp,
        150.dp,
        150.dp,
        150.dp
    )

    /**
     * For example, index 5 gives 135 with tips and 150 without; index must be below 10 with tips
     * or below 8 without.
     */
    fun columnWidth(index: Int, tipsEnable: Boolean): Float {
        return if (tipsEnable) {
            tipsWidth[index]
        } else {
            defaultWidth[index]
        }.value
    }

}
