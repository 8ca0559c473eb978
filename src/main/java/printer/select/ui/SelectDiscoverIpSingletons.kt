/*
 * Holds one RowScope composable that renders LanPrinterEmptyView, created once and shared.
 */
package printer.select.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object SelectDiscoverIpSingletons {
    val lanPrinterEmptyContent: @Composable RowScope.() -> Unit = {
        LanPrinterEmptyView()
    }
}
