package app.ui.swipe

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Display [content] which can be swiped to reveal one of [leftActions] or [rightActions].
 * Opposite actions are placed when the layout direction is rtl.
 *
 * @param modifier [Modifier] to be applied to the layout.
 * @param state [SwipeableActionsState] of the actions.
 * @param leftActions List of actions revealed on the left side when swiped to the right.
 * @param rightActions List of actions revealed on the right side when swiped to the left.
 * @param actionWidth Width of each action.
 * @param content Content to be swiped.
 */
@Composable
fun SwipeableActionsBox(
    modifier: Modifier = Modifier,
    state: SwipeableActionsState = rememberSwipeableActionsState(),
    leftActions: List<SwipeAction> = emptyList(),
    rightActions: List<SwipeAction> = emptyList(),
    actionWidth: Dp = 40.dp,
    content: @Composable BoxScope.() -> Unit,
) {
    BoxWithConstraints(modifier = modifier,) {
        val coroutineScope = rememberCoroutineScope()
        state.actionIndex = constraints.maxWidth
        // The action width is handed to the state in pixels, the same unit as the offset.
        state.itemWidth = LocalDensity.current.run { actionWidth.toPx() }

        val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
        // In rtl the two lists trade places, because absoluteOffset never mirrors and the sides
        // stay physical. The finder is rebuilt only when a list or the direction changes.
        val actionFinder = remember(leftActions, rightActions, isRtl) {
            ActionFinder(
                if (isRtl) rightActions else leftActions,
                if (isRtl) leftActions else rightActions,
            )
        }
        state.actions = actionFinder

        // The offset is rounded to whole pixels. A negative value means the content moved left and
        // uncovers the right actions, and a positive value the reverse.
        val offset = state.offset.value.roundToInt()
        val progressWidth = with(LocalDensity.current) { abs(offset).toDp() }

        // content to be swiped
        Box(
            modifier = Modifier
                .absoluteOffset { IntOffset(offset, 0) }
                .draggable(
                    state = state.draggableState,
                    orientation = Orientation.Horizontal,
                    enabled = !state.hasSelectedActionState,
                    onDragStopped = {
                        coroutineScope.launch { state.handleOnDragStopped() }
                    },
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            content()
        }

        // actions revealed on the right side when swiping left
        if (state.actions.right.isNotEmpty() && offset < 0) {
            // The row starts just past the right edge and slides in by the drag distance. For
            // example, with maxWidth 1000 px and offset -120, it starts at 880, so the actions
            // fill the 120 px strip uncovered at the right.
            val revealActionsOffset = constraints.maxWidth + offset
            val actions = state.actions.right
            Row(
                modifier = Modifier
                    .matchParentSize()
                    .absoluteOffset { IntOffset(revealActionsOffset, 0) },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // The uncovered width is split evenly, so the actions grow with the drag. For
                // example, 90.dp across 3 actions gives 30.dp each.
                val width = progressWidth / actions.size
                // a single action swiped past 1.5 times the action width fires by itself
                val autoFire = actions.size == 1 &&
                    width >= actionWidth * 1.5f &&
                    actions.last().resetAfterClick
                LaunchedEffect(autoFire) {
                    if (autoFire) actions.last().onClick()
                }

                actions.forEach { action ->
                    ActionIconBox(
                        action = action,
                        width = width,
                        offset = actionWidth,
                        onClick = {
                            // handleReset is awaited before onClick runs, so the click happens
                            // only after the reset returns. Actions without resetAfterClick
                            // skip the reset.
                            coroutineScope.launch {
                                if (action.resetAfterClick) state.handleReset()
                                action.onClick()
                            }
                        },
                    )
                }
            }
        }

        // actions revealed on the left side when swiping right
        if (state.actions.left.isNotEmpty() && offset > 0) {
            // The row ends at the drag distance. For example, with maxWidth 1000 px and offset
            // 120, it spans -880..120, and Arrangement.End keeps the actions in the uncovered
            // 0..120 strip.
            val revealActionsOffset = -constraints.maxWidth + offset
            val actions = state.actions.left
            Row(
                modifier = Modifier
                    .matchParentSize()
                    .absoluteOffset { IntOffset(revealActionsOffset, 0) },
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                val width = progressWidth / actions.size
                // a single action swiped past 1.5 times the action width fires by itself
                val autoFire = actions.size == 1 &&
                    width >= actionWidth * 1.5f &&
                    actions.last().resetAfterClick
                LaunchedEffect(autoFire) {
                    if (autoFire) actions.last().onClick()
                }

                actions.forEach { action ->
                    ActionIconBox(
                        action = action,
                        width = width,
                        offset = actionWidth,
                        onClick = {
                            coroutineScope.launch {
                                if (action.resetAfterClick) state.handleReset()
                                action.onClick()
                            }
                        },
                    )
                }
            }
        }
    }
}

/**
 * Draws one action as a background strip whose width follows the drag. Its icon stays at a fixed
 * distance from the start of the strip.
 */
@Composable
private fun ActionIconBox(
    action: SwipeAction,
    width: Dp,
    offset: Dp,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .width(width)
            .fillMaxHeight()
            .background(color = action.background)
            .clip(RectangleShape),
        contentAlignment = Alignment.CenterStart,
    ) {
        Box(
            modifier = Modifier
                // centre the icon within the first [offset] of the box
                .graphicsLayer { translationX = ((offset - action.size) / 2).toPx() }
                .clipToBounds()
                .pointerInput(Unit) {
                    detectTapGestures(onTap = { onClick() })
                },
            contentAlignment = Alignment.Center,
        ) {
            action.content()
        }
    }
}
