package pager.fling

import androidx.annotation.IntRange
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.rememberSaveable
import com.google.accompanist.pager.PagerState

/**
 * Creates and remembers a saveable [PagerState] starting at [initialPage].
 */
@Composable
fun rememberPagerState(@IntRange(from = 0) initialPage: Int = 0): PagerState {
    // The saver restores the current page after recreation; initialPage is used only when there is
    // no saved state.
    val state = rememberSaveable(saver = PagerState.Saver) {
        PagerState(initialPage)
    }
    return state
}
