/*
 * Holds a single shared composable lambda that shows the printer setting detail page.
 */
package app.printer.ui2

import androidx.compose.runtime.Composable
import settingdetail.PrinterSettingDetailPage

object PrinterSettingSingletons {
    val composableLambda: @Composable () -> Unit = {
        PrinterSettingDetailPage()
    }
}
