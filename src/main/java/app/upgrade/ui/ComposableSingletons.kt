/*
 * Holds one shared composable lambda that draws the history refresh bar in the accent color for a
 * given swipe-refresh state and offset.
 */
package app.upgrade.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import theme.AppColors2
import ui.swiperefresh.HistoryBar
import com.google.accompanist.swiperefresh.SwipeRefreshState

object ComposableSingletons {
    val historyBar: @Composable (SwipeRefreshState, Dp) -> Unit = {
        swipeRefreshState, offset ->
        HistoryBar(swipeRefreshState, offset,
            color = AppColors2.accent()
        )
    }
}
