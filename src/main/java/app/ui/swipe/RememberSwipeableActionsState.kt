/*
 * Keeps one SwipeableActionsState across recompositions of the calling composable.
 */
package app.ui.swipe

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun rememberSwipeableActionsState() = remember {
    SwipeableActionsState()
}
