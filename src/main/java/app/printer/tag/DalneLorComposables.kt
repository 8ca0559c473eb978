/*
 * Wraps the printer Page screen in a composable lambda value.
 */
package app.printer.tag

import androidx.compose.runtime.Composable
import printer.dalnelor.ui.Page

object DalneLorComposables {
    val dalneLorContent: @Composable () -> Unit = {
        Page()
    }
}
