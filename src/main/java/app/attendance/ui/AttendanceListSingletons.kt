package app.attendance.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.fensaren.module_home.attendance.ui.AttendanceListView
import com.fensaren.module_home.attendance.ui.AttendanceTopBarView
import theme.AppColors2
import com.google.accompanist.swiperefresh.SwipeRefreshState
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator

/**
 * Singleton lambda instances for the attendance list page.
 */
object AttendanceListSingletons {

    /** Top bar */
    val topBar: @Composable () -> Unit = {
        AttendanceTopBarView()
    }

    /** Content body: the attendance list */
    val listContent: @Composable (androidx.compose.foundation.layout.PaddingValues) -> Unit = {
        AttendanceListView()
    }

    /** Swipe-refresh indicator in the app's indicator color */
    val refreshIndicator: @Composable (SwipeRefreshState, Dp) -> Unit = { state, refreshTriggerDistance ->
        SwipeRefreshIndicator(
            state = state,
            refreshTriggerDistance = refreshTriggerDistance,
            contentColor = AppColors2.indicatorColor
        )
    }
}
