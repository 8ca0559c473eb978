/*
 * Holds a single RowScope composable that renders PrinterEmptyView, created once and shared by
 * reference.
 */
package printer.select.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object LocalPrinterSelectUsbPrinterSingletons {
    val printerEmptyContent: @Composable RowScope.() -> Unit = {
        PrinterEmptyView()
    }
}
