package columns

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Column widths of the online order history list, shared by its header row (HeaderRow) and its
 * rows (OnlineHistoryItemView) so that labels and cells line up: meal number, status, delivery
 * method, amount, quantity, last update, order time, driver.
 */
object ColumnWidths {

    private val widths = arrayOf(145.dp, 160.dp, 160.dp, 135.dp, 100.dp, 170.dp, 170.dp, 150.dp)

    /** The width of column [index] (0 to 7, in the order above). */
    fun width(index: Int): Dp = widths[index]
}
