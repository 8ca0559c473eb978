/*
 * One swipe action: click handler, composable content, background, size and whether a click resets
 * it.
 */
package app.ui.swipe

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

class SwipeAction(
    val onClick: () -> Unit,
    val content: @Composable () -> Unit,
    val background: Color,
    val size: Dp,
    val resetAfterClick: Boolean,
)
