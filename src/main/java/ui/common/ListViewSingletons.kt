/*
 * Holds fixed composable lambdas for list views: two draw a CommonDivider, two draw nothing, and
 * one shows a HistoryBar for a SwipeRefreshState and Dp in the history color.
 */
package ui.common

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import theme.AppColors2
import ui.swiperefresh.HistoryBar
import com.google.accompanist.swiperefresh.SwipeRefreshState

/**
 * As object vals, each lambda is one shared instance for every caller.
 */
object ListViewSingletons {

    val lambda1: @Composable () -> Unit = { CommonDivider() }
    val lambda2: @Composable () -> Unit = { /* Nothing */ }
    /**
     * Refresh Header
     */
    val lambda3: @Composable (SwipeRefreshState, Dp) -> Unit = { state, it ->
        HistoryBar(state, it, color = AppColors2.historyColor())
    }

    /**
     * Divider
     */
    val lambda4: @Composable () -> Unit = { CommonDivider() }
    val lambda5: @Composable () -> Unit = { /* Nothing */ }

}
