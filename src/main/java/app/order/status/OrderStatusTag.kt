/*
 * Draws an order status chip from the text and backgroundColor that toStyle yields for the status,
 * at a fixed height with centered, horizontally padded text.
 */
package app.order.status

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import theme.AppShapes

/**
 * Filled, clipped tag showing the order status label in white text.
 * Renders nothing when the label is blank.
 */
@Composable
fun OrderStatusTag(
    status: OrderStatus,
    modifier: Modifier = Modifier
) {
    val s = status.toStyle()
    // The early return skips the Box entirely, so the chip takes no space in the parent layout.
    if (s.text.isBlank()) {
        return
    }

    // clip comes before background so the fill follows the AppShapes outline instead of a plain
    // rectangle.
    Box(
        modifier = modifier
            .height(28.dp)
            .clip(AppShapes.shape())
            .background(s.backgroundColor),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = s.text,
            modifier = Modifier.padding(horizontal = 12.dp),
            color = Color.White,
            fontSize = 14.sp
        )
    }
}
