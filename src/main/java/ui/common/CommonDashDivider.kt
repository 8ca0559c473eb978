/*
 * Draws dashed dividers on a Canvas: a thin horizontal strip, a vertical line centred in its
 * width, and a vertical Path of separate round-capped dashes. The first two use a fixed 5-pixel
 * dash and gap, while the third sizes its dashes and gaps in Dp and converts them to pixels when
 * drawing.
 */
package ui.common

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import theme.AppColors2

@Composable
fun CommonDashDivider(
    modifier: Modifier = Modifier,
    color: Color = AppColors2.dividerColor(),
    thickness: Dp = 1.dp
) {
    Canvas(
        modifier = modifier
            .fillMaxWidth()
            .height(thickness)
    ) {
        // Runs from the top-right corner to the bottom-left corner with drawLine's default stroke
        // width, so thickness sets only the strip height.
        drawLine(
            color = color,
            start = Offset(size.width, 0f),
            end = Offset(0f, size.height),
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(5f, 5f)),
        )
    }
}

@Composable
fun CommonVerticalDashDivider(
    modifier: Modifier = Modifier.width(1.dp).fillMaxHeight(),
    color: Color = AppColors2.dividerColor(),
    thickness: Dp = 1.dp
) {
    Canvas(
        modifier = modifier
    ) {
        drawLine(
            color = color,
            start = Offset(size.width / 2, 0f),
            end = Offset(size.width / 2, size.height),
            strokeWidth = thickness.toPx(),
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(5f, 5f)),
        )
    }
}

@Composable
fun DashedVerticalLine(
    modifier: Modifier = Modifier,
    color: Color = Color.Black,
    dashLength: Dp = 10.dp,
    gap: Dp = 10.dp,
    strokeWidth: Dp = 2.dp,
    height: Dp = 100.dp
) {
    Canvas(
        modifier = modifier
            .height(height)
    ) {
        val path = Path()
        var currentHeight = 0f

        // dashLength plus gap must be positive or this loop never ends; with the defaults on
        // 100dp, dashes start at 0, 20, 40, 60 and 80dp, and a last dash can pass the bottom edge.
        while (currentHeight < size.height) {
            path.moveTo(size.width / 2, currentHeight)
            path.lineTo(size.width / 2, currentHeight + dashLength.toPx())
            currentHeight += dashLength.toPx() + gap.toPx()
        }

        drawPath(
            path = path,
            color = color,
            style = Stroke(
                width = strokeWidth.toPx(),
                cap = StrokeCap.Round,
            )
        )
    }
}
