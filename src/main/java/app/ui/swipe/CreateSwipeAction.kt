/*
 * Builds a SwipeAction whose content is only the icon image, drawn at the given size with no
 * content description.
 */
package app.ui.swipe

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * One size value both sizes the image and becomes the action's size, and actions reset after a
 * click unless told otherwise.
 */
fun createSwipeAction(
    onClick: () -> Unit,
    icon: Painter,
    size: Dp = 24.dp,
    background: Color,
    resetAfterClick: Boolean = true,
) = SwipeAction(
    onClick = onClick,
    content = {
        Image(
            painter = icon,
            contentDescription = null,
            modifier = Modifier.size(size)
        )
    },
    background = background,
    size = size,
    resetAfterClick = resetAfterClick,
)
