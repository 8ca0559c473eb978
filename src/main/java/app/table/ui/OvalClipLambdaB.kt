package app.table.ui

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.LayoutDirection

internal object OvalClipLambdaB : (Path, Size, LayoutDirection) -> Unit {

    /**
     * Layout direction is unused because the oval looks the same mirrored.
     */
    override fun invoke(p1: Path, p2: Size, p3: LayoutDirection) {
        // Oval filling the whole given size.
        p1.addOval(Rect(0f, 0f, p2.width, p2.height))
    }

}
