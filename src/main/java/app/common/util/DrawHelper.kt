package app.common.util

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

/**
 * Drawing steps shared by the Canvas views (the red dot of the shift page's tabs).
 */
object DrawHelper {

    /** A filled circle of [radius] px around [center] in [scope], at [alpha] (1 = opaque). */
    fun drawCircle(scope: DrawScope, color: Color, radius: Float, center: Offset, alpha: Float = 1f) {
        scope.drawCircle(color = color, radius = radius, center = center, alpha = alpha)
    }
}
