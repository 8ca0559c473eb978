package ui.swiperefresh

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.google.accompanist.swiperefresh.SwipeRefreshState
import theme.AppColors2

/**
 * The pull-to-refresh header of a list: a band [height] tall (the distance pulled) with a spinner in
 * [color] while the list is pulled or refreshing.
 */
@Composable
fun HistoryBar(state: SwipeRefreshState, height: Dp, color: Color = AppColors2.primary) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(height),
        contentAlignment = Alignment.Center
    ) {
        if ((state.isRefreshing || state.isSwipeInProgress) && height > 0.dp) {
            CircularProgressIndicator(
                modifier = Modifier.size(minOf(height, 24.dp)),
                color = color,
                strokeWidth = 2.dp
            )
        }
    }
}
