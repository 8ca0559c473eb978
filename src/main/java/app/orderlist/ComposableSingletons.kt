package app.orderlist

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import theme.AppColors2
import ui.swiperefresh.HistoryBar
import com.google.accompanist.swiperefresh.SwipeRefreshState

/**
 * Compose 侧单例：避免每次重组新建 Lambda。
 */
object ComposableSingletons {
    /**
     * HistoryBar 的列表指示器回调。
     * 只指定状态、距离和颜色，其余参数取 HistoryBar 的默认值。
     */
    val historyListLambda: @Composable (SwipeRefreshState, Dp) -> Unit =
        { state, offset ->
            HistoryBar(
                state = state,
                height = offset,
                color = AppColors2.indicatorColor(),
            )
        }
}
