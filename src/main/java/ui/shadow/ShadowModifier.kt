/*
 * Paints a coloured, blurred shadow behind the content. A rounded rectangle covering the bounds is
 * drawn with a transparent colour and an Android framework shadow layer, so only the shadow is
 * visible.
 */
package ui.shadow

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.graphics.ColorUtils

fun Modifier.drawColoredShadow(

    color: Color = Color.Black,

    alpha: Float = 0.25f,

    cornerRadius: Dp = 0.dp,

    blurRadius: Dp = 0.dp,

    offsetX: Dp = 0.dp,

    offsetY: Dp = 0.dp,

    circular: Boolean = true  // 是否为圆形阴影
): Modifier = this.drawBehind {

    // The fill colour keeps the RGB but has alpha 0.
    val transparentColor = ColorUtils
        .setAlphaComponent(color.toArgb(), 0)

    // With the default alpha 0.25 the shadow alpha is (0.25 * 255).toInt() = 63, because the
    // fraction is truncated.
    val shadowColor = ColorUtils
        .setAlphaComponent(color.toArgb(), (alpha * 255).toInt())

    drawIntoCanvas {
        val paint = Paint()
        paint.color = Color.Transparent
        // The shadow layer is set on the underlying framework paint, reached through
        // asFrameworkPaint.
        val frameworkPaint = paint.asFrameworkPaint()
        frameworkPaint.color = transparentColor
        frameworkPaint.setShadowLayer(blurRadius.toPx(), offsetX.toPx(), offsetY.toPx(), shadowColor)
        // When circular is true, both corner radii are half the height, so cornerRadius is
        // ignored. For example, a box 40px high gets 20px corners, giving fully rounded ends.
        it.drawRoundRect(
            0f,
            0f,
            this.size.width,
            this.size.height,
            if (circular) this.size.height / 2 else cornerRadius.toPx(),
            if (circular) this.size.height / 2 else cornerRadius.toPx(),
            paint
        )
    }
}
