/*
 * Keeps a single composable lambda, held in an object, that draws AllCurrentShiftBottomBar
 * wherever it is passed.
 */
package app.schedule.filter

import androidx.compose.runtime.Composable
import com.fensaren.module_home.change_schedule.ui.view.AllCurrentShiftBottomBar

object AllCurrentShiftDialogSingletons {
    @Suppress("MemberVisibilityCanBePrivate")
    val bottomBar: @Composable () -> Unit = {
        AllCurrentShiftBottomBar()
    }
}
