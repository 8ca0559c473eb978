/*
 * Wraps the accompanist SwipeRefresh so that the pull gesture is allowed only while a lazy list or
 * grid sits at its very top. A LaunchedEffect watches the first visible item's index and offset
 * through snapshotFlow and stores whether both are zero. That flag is passed as SwipeRefresh's
 * fourth positional argument, swipeEnabled. Any other ScrollableState keeps the initial true.
 */
package com.fensaren.module_common.ui.view

import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import ui.common.CommonSwipeRefreshSingletons
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshState

@Composable
fun CommonSwipeRefresh(swipeState:SwipeRefreshState, scrollableState: ScrollableState, onRefresh:() -> Unit, content:@Composable () -> Unit) {

    // Starts true, so swiping is enabled before the first emission. It is never changed for
    // non-lazy states.
    val isRefreshing = remember { mutableStateOf(true) }

    // Keyed on scrollableState, so a new state cancels the old collection and restarts it.
    LaunchedEffect(scrollableState) {

        if (scrollableState is LazyListState || scrollableState is LazyGridState) {
            // The block reads the state's position, so the flow emits again whenever it scrolls:
            // index 0 with offset 0 gives true, and index 3 gives false.
            snapshotFlow {
                var index = 0
                var offset = 0
                if (scrollableState is LazyListState) { // 是 LazyListState
                    offset = scrollableState.firstVisibleItemScrollOffset
                    index = scrollableState.firstVisibleItemIndex
                } else if (scrollableState is LazyGridState) {
                    offset = scrollableState.firstVisibleItemScrollOffset
                    index = scrollableState.firstVisibleItemIndex
                }
                // The pair is (offset, index), so in the map below first is the offset and second
                // the index.
                offset to index // 将初始值转换成snapshotFlow
            }.map {
                // 将初始值转换成一个bool变量
                it.first == 0 && it.second == 0
            }.distinctUntilChanged().collect {
                // Set only when the at-top result flips, so ordinary scrolling does not rewrite
                // the state.
                isRefreshing.value = it
            }
        }

    }
    SwipeRefresh(state = swipeState, onRefresh = onRefresh, modifier = Modifier.fillMaxSize(), isRefreshing.value, indicator = CommonSwipeRefreshSingletons.indicatorLambda, content = content)

}
