/*
 * Adds to the passed Path an oval filling the rectangle from the origin to the given size; nothing
 * is returned.
 */
package app.table.ui

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.LayoutDirection

object OvalPathShape {
    fun drawOval(
        path: Path,
        size: Size,
        layoutDirection: LayoutDirection
    ) {
        return path.addOval(Rect(left = 0f, top = 0f, right = size.width, bottom = size.height))
    }


}
