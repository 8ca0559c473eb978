/*
 * Builds a clip outline that is an oval inscribed in the bounds, for use wherever a (Path, Size,
 * LayoutDirection) lambda is expected.
 */
package app.table.ui

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.LayoutDirection

internal object OvalClipLambdaE : (Path, Size, LayoutDirection) -> Unit {

    /**
     * The layout direction is ignored, so right-to-left layouts get the same oval.
     */
    override fun invoke(path: Path, size: Size, layoutDirection: LayoutDirection) {
        // Oval filling the whole given size.
        path.addOval(Rect(0f, 0f, size.width, size.height))
    }

}
