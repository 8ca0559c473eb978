/*
 * Holds two separate RowScope composables, each rendering PrinterEmptyView, so both give the same
 * output.
 */
package printer.select.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object SelectPrinterSingletons {
    val lambda1: @Composable RowScope.() -> Unit = {
        PrinterEmptyView()
    }
    val lambda2: @Composable RowScope.() -> Unit = {
        PrinterEmptyView()
    }
}
