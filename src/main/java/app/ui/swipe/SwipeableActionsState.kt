/*
 * Holds a swipeable item's horizontal offset, which changes only in the DraggableState delta
 * lambda. User drags feed deltas in. On release, handleOnDragStopped animates the item open to its
 * actions' full width or back to zero, and handleReset returns it to zero. Both set isAnimating so
 * the lambda applies their deltas unscaled.
 */
package app.ui.swipe

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.gestures.DraggableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlin.math.absoluteValue
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

@Stable
class SwipeableActionsState {
    val offset: State<Float> get() = offsetState
    var offsetState = mutableStateOf(0f)
        private set
    val hasSelectedActionState by derivedStateOf { selectedAction != null }
    var actionIndex by mutableStateOf(0)
    var itemWidth by mutableStateOf(0f)
    internal var actions by mutableStateOf(ActionFinder(emptyList(), emptyList()))
    internal var selectedAction: SwipeActionMeta? by mutableStateOf(null)
    val draggableState = DraggableState { delta ->
        val newOffset = offsetState.value + delta
        // Positive offsets pair with the left actions, as in isFullySwiped; this holds only with
        // no selected action, a non-zero offset and no actions on that side.
        val canDrag = !hasSelectedActionState &&
                newOffset != 0f &&
                (newOffset <= 0 || actions.left.isEmpty()) &&
                (newOffset >= 0 || actions.right.isEmpty())
        val shouldDrag = canDrag || isFullySwiped()

        // Such drags move the item at a tenth of the finger's speed unless an animation drives it
        if (shouldDrag && !isAnimating) {
            offsetState.value += delta / 10
        } else {
            offsetState.value += delta
        }
    }
    private var isAnimating = false

    /**
     * With itemWidth 80 and two actions on the offset's side, this is true past 160.
     */
    fun isFullySwiped(): Boolean {
        val actions =
            if (offsetState.value > 0) actions.left else actions.right
        return offsetState.value.absoluteValue > itemWidth * actions.size
    }

    /**
     * coroutineScope waits for the launched job, so callers resume once the item settles;
     * PreventUserInput stops user drags from interrupting.
     */
    suspend fun handleOnDragStopped() = coroutineScope {
        launch {
            draggableState.drag(MutatePriority.PreventUserInput) {
                val actions =
                    if (offsetState.value > 0) actions.left
                    else actions.right
                // With 80 by 2 the threshold is about 106.7: an offset of 120 animates to 160 in
                // 200 ms, and one of 100 goes back to 0 in 400 ms.
                val overScroll = offsetState.value.absoluteValue > 2 * itemWidth * actions.size / 3
                val targetAction = if (offsetState.value > 0) 1 else -1

                isAnimating = true
                // Each frame hands the gap between the animated value and the offset to dragBy, so
                // the offset follows through the same lambda.
                Animatable(initialValue = offsetState.value)
                    .animateTo(
                        targetValue = if (overScroll) targetAction * itemWidth * actions.size else 0f,
                        animationSpec = tween(easing = LinearEasing, durationMillis = if (overScroll) 200 else 400),
                        block = {
                            dragBy(value - offsetState.value)
                        }
                    )
                isAnimating = false
            }
            // Cleared after the animation's drag has finished.
            selectedAction = null
        }
    }

    suspend fun handleReset() = coroutineScope {
        launch {
            draggableState.drag(MutatePriority.PreventUserInput) {
                isAnimating = true
                Animatable(initialValue = offsetState.value)
                    .animateTo(
                        targetValue = 0f,
                        animationSpec = tween(easing = LinearEasing, durationMillis = 400),
                        block = {
                            dragBy(value - offsetState.value)
                        }
                    )
                isAnimating = false
            }
        }
    }
}
