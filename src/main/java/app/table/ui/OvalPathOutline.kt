/*
 * Appends an oval inscribed in the box from (0,0) to the given width and height onto the caller's
 * Path, mutating it in place.
 */
package app.table.ui

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.LayoutDirection

object OvalPathOutline {
    fun drawOval(
        path: Path,
        size: Size,
        layoutDirection: LayoutDirection
    ) {
        return path.addOval(Rect(left = 0f, top = 0f, right = size.width, bottom = size.height))
    }


}
