/*
 * Holds one shared composable lambda that draws a swipe-refresh indicator for the given state and
 * trigger distance, tinted with the primary color. Its body matches
 * CommonListSingletons.scrollbarLambda.
 */
package app.tabs.singletons

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState
import theme.AppColors2

object BarTabSingletons {
    
    val refreshIndicator: @Composable (state: SwipeRefreshState, triggerDistance: Dp) -> Unit = { state, distance ->
        SwipeRefreshIndicator(state, distance, contentColor = AppColors2.primary())
    }
}
