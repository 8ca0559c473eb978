/*
 * Keeps the swipe-refresh indicator as one composable lambda in an object, so callers reuse the
 * same instance; it draws HistoryBar with the given state, height and history-bar color.
 */
package order.history.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import theme.AppColors
import ui.swiperefresh.HistoryBar
import com.google.accompanist.swiperefresh.SwipeRefreshState

internal object OnlineHistoryListViewSingletons {
    val refreshIndicator: @Composable (SwipeRefreshState, Dp) -> Unit =
        { state, indicatorStatusStateHeight ->
            HistoryBar(
                state = state,
                height = indicatorStatusStateHeight,
                color = AppColors.historyBar()
            )
        }
}
