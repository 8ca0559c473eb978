/*
 * Exposes the bar tab list page as a composable lambda, for callers that take a composable
 * function rather than calling the page directly.
 */
package app.compose.barTab

import androidx.compose.runtime.Composable
import com.fensaren.module_table.bar_tab.ui.page.BarTabListPage

object BarTabComposables {
    fun pageLambda(): @Composable () -> Unit = { BarTabListPage() }
}
