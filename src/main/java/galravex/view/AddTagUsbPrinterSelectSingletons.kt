package galravex.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import printer.select.ui.PrinterSelectViews

/**
 * Kept in an object so all callers share one lambda instance.
 */
object AddTagUsbPrinterSelectSingletons {
    // Content of the USB printer dropdown menu item
    val dropdownItemContent: @Composable RowScope.() -> Unit = {
        PrinterSelectViews.DropdownItemContent()
    }
}
