/*
 * Supplies a shared composable that draws the swipe-refresh HistoryBar at a given height, always
 * using the theme's refresh indicator color.
 */
package app.fenvetix.ui2

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import theme.AppColors2
import com.google.accompanist.swiperefresh.SwipeRefreshState

object FenveTixSingletons {
    val fenveTixContent: @Composable (SwipeRefreshState, Dp) -> Unit =
        {swipeRefresh,height ->
           ui.swiperefresh.HistoryBar(swipeRefresh,height,color = AppColors2.refreshIndicatorColor())
        }
}
