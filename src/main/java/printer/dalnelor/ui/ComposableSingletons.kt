package printer.dalnelor.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import galravex.view.DalneLorViews
import theme.AppColors2
import ui.swiperefresh.HistoryBar
import com.google.accompanist.swiperefresh.SwipeRefreshState

/**
 * Each lambda is created once and held in this object, so the same instance is reused on every
 * recomposition instead of being rebuilt.
 */
internal object ComposableSingletons {
    // Pull-to-refresh indicator of the tag printer list
    val refreshIndicator: @Composable (SwipeRefreshState, Dp) -> Unit = { state, triggerDistance ->
        HistoryBar(
            state = state,
            height = triggerDistance,
            color = AppColors2.indicatorColor
        )
    }

    // Grid cell for adding a new tag printer
    val addItem: @Composable LazyGridItemScope.() -> Unit = {
        DalneLorViews.addItemView()
    }
}
