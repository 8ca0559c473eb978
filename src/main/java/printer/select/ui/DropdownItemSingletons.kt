/*
 * Holds one shared composable lambda that, in a row scope, renders StarPrinterEmptyView and
 * nothing else.
 */
package printer.select.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

object DropdownItemSingletons {
    // Row content of a DropdownMenuItem.
    val itemContent: @Composable RowScope.() -> Unit = {
        printer.select.ui.StarPrinterEmptyView()
    }
}
