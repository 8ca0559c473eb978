package app.table.ui

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset

/**
 * Whether a table dragged on the layout covers another: the two boxes, each from its top-left
 * offset in pixels and its size in dp (turned to pixels with [density]), share some area. Boxes
 * that only touch at an edge do not overlap.
 */
fun isOverlapping(
    dragOffset: IntOffset,
    dragWidth: Dp,
    dragHeight: Dp,
    neighborOffset: IntOffset,
    width: Dp,
    height: Dp,
    density: Density,
): Boolean = with(density) {
    val dragRight = dragOffset.x + dragWidth.toPx()
    val dragBottom = dragOffset.y + dragHeight.toPx()
    val neighborRight = neighborOffset.x + width.toPx()
    val neighborBottom = neighborOffset.y + height.toPx()
    dragOffset.x < neighborRight && neighborOffset.x < dragRight &&
        dragOffset.y < neighborBottom && neighborOffset.y < dragBottom
}
