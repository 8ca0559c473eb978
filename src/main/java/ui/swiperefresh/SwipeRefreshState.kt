/*
 * Holds the state of a swipe-to-refresh gesture: the refresh and swipe flags are Compose state,
 * and the indicator offset is an Animatable. Both ways of changing the offset go through one
 * MutatorMutex. A drag delta at UserInput priority cancels a running animateOffsetTo, while
 * animateOffsetTo cannot cancel a drag in progress.
 */
package ui.swiperefresh

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.MutatorMutex
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

@Stable
class SwipeRefreshState(isRefreshing: Boolean) {
    private val mutatorMutex = MutatorMutex()
    private val indicatorOffsetAnimatable = Animatable(0f)

    private var _isRefreshing by mutableStateOf(isRefreshing)

    var isRefreshing: Boolean
        get() = _isRefreshing
        set(value) { _isRefreshing = value }

    private var _isSwipeInProgress by mutableStateOf(false)

    var isSwipeInProgress: Boolean
        get() = _isSwipeInProgress
        set(value) { _isSwipeInProgress = value }

    val indicatorOffset: Float
        get() = indicatorOffsetAnimatable.value

    suspend fun animateOffsetTo(offset: Float) {
        mutatorMutex.mutate {
            indicatorOffsetAnimatable.animateTo(offset)
        }
    }

    suspend fun dispatchScrollDelta(delta: Float) {
        mutatorMutex.mutate(MutatePriority.UserInput) {
            // snapTo moves without animation, adding the delta to the current offset. For example,
            // 40 with a delta of -10 gives 30.
            indicatorOffsetAnimatable.snapTo(indicatorOffsetAnimatable.value + delta)
        }
    }
}
