/*
 * Keeps composable slot lambdas in one object so list screens reuse the same instances: a divider,
 * an empty-list view and a swipe-refresh indicator.
 */
package app.list.singletons

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState
import com.fensaren.module_order_list.unpaid.ui.view.list.CommonListEmptyView
import theme.AppColors2
import ui.common.CommonDivider

object CommonListSingletons {
    
    val progressLambda: @Composable () -> Unit = {
        CommonDivider()
    }

    val commonListLambda: @Composable () -> Unit = {
        CommonListEmptyView()
    }

    /**
     * Takes the refresh state and trigger distance from the caller and tints the indicator with
     * the primary color.
     */
    val scrollbarLambda: @Composable (state: SwipeRefreshState, triggerDistance: Dp) -> Unit = { state, distance ->
        SwipeRefreshIndicator(state, distance, contentColor = AppColors2.primary())
    }
    
}
