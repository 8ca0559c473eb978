/*
 * Holds a shared composable that draws the table list's pull-to-refresh indicator in the app's
 * colour.
 */
package app.table.content

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState
import theme.AppColors2

/**
 * Because refreshIndicator is a var, callers can replace it; it passes the state and trigger
 * distance unchanged to SwipeRefreshIndicator.
 */
object TableListViewSingletons {
    // Indicator drawn by the table list's swipe-to-refresh
    var refreshIndicator: @Composable (SwipeRefreshState, Dp) -> Unit =
        { swipeRefreshState: SwipeRefreshState, refreshTrigger: Dp ->
            SwipeRefreshIndicator(
                state = swipeRefreshState,
                refreshTriggerDistance = refreshTrigger,
                contentColor = AppColors2.refreshIndicator()
            )
        }
}
