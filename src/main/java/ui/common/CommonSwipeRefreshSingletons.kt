/*
 * Keeps one stored swipe-to-refresh indicator lambda, so screens can reuse a single instance
 * tinted with the theme's refresh color.
 */
package ui.common

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState
import theme.AppColors2

object CommonSwipeRefreshSingletons {
    /**
     * Passes the state and trigger distance through unchanged and sets only contentColor, leaving
     * other indicator settings at their defaults.
     */
    val indicatorLambda: @Composable (state: SwipeRefreshState, refreshTriggerDistance: Dp) -> Unit = { s, d ->
        SwipeRefreshIndicator(
            state = s,
            refreshTriggerDistance = d,
            contentColor = AppColors2.refreshIndicatorColor(),
        )
    }
}
