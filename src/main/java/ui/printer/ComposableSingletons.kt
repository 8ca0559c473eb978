/*
 * Keeps two composable lambdas as top-level values: one draws an indicator through d.a, and one
 * shows addPrinterItemView as a grid item.
 */
package ui.printer

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.fensaren.module_printer.printer.printer_setting.ui.connection.view.addPrinterItemView
import theme.AppColors2
import ui.swiperefresh.d
import ui.swiperefresh.h

/**
 * Passes the given h and top offset on to d.a, with the indicator color from AppColors2.
 */
val indicatorLambda: @Composable (h, Dp) -> Unit = {
    it: h,
    top: Dp ->
    d.a(it, top, contentColor = AppColors2.indicatorColor())
}

val itemLambda: @Composable (LazyGridItemScope) -> Unit = {
    addPrinterItemView()
}
