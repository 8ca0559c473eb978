/*
 * Holds two shared composable lambdas with a RowScope receiver, each only rendering
 * PrinterEmptyView, so either can fill a Row content slot.
 */
package galravex.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import printer.select.ui.PrinterEmptyView

internal object SelectPrinterViewSingletons {
    val `lambda-1`: @Composable() (RowScope.() -> Unit) = {
        PrinterEmptyView()
    }
    val `lambda-2`: @Composable() (RowScope.() -> Unit) = {
        PrinterEmptyView()
    }
}
