/*
 * Supplies a lazy-list item lambda that draws the data row for each index through ContentItemView.
 */
package inventory.stocklist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

object StockListContentView {
    val itemContent: @Composable (LazyItemScope.(Int) -> Unit) = { index ->
        ContentItemView(index)
    }
}
