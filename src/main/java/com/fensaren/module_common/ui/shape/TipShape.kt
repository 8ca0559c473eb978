/*
 * Builds a Compose Shape: a rounded rectangle with a triangular tip rising from its top edge. Its
 * four Dp properties are mutable and are read each time an outline is built. createOutline
 * converts the Dp values into pixels and falls back to a plain rounded rectangle when the tip has
 * no size. Otherwise it adds the triangle to the rounded-rectangle path.
 */
package com.fensaren.module_common.ui.shape

import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

class TipShape : Shape {
    var cornerRadius: Dp = 0.dp
    var tipWidth: Dp = 0.dp
    var tipHeight: Dp = 0.dp
    var tipOffset: Dp = 0.dp

    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density,
    ): Outline {
        // CornerSize(Dp).toPx converts through density; for example, 8.dp at density 2 gives 16px.
        val tipWidthPx = with(density) {
            CornerSize(tipWidth).toPx(size, density)
        }
        val tipHeightPx = with(density) {
            CornerSize(tipHeight).toPx(size, density)
        }

        if (tipWidthPx == 0f || tipHeightPx == 0f) {
            return RoundedCornerShape(cornerRadius).createOutline(
                size,
                layoutDirection,
                density
            )
        }

        val tipOffsetPx = with(density) {
            CornerSize(tipOffset).toPx(size, density)
        }

        val cornerRadiusPx = with(density) {
            CornerSize(cornerRadius).toPx(size, density)
        }
        // From here on, this local CornerRadius shadows the Dp property of the same name.
        val cornerRadius = CornerRadius(cornerRadiusPx)


        val roundRect = RoundRect(
            rect = size.toRect(),
            topLeft = cornerRadius,
            topRight = cornerRadius,
            bottomLeft = cornerRadius,
            bottomRight = cornerRadius
        )

        val path = Path()
        with(path) {
            addRoundRect(roundRect)
            // For a 200px-wide shape and a 20px offset, the apex sits at x = 120.
            val tipCenterX = size.width / 2f  + tipOffsetPx // 尖角水平位置偏移 tipOffset
            moveTo(x = tipCenterX, y = -tipHeightPx) // 尖角顶点
            lineTo(x = tipCenterX + tipWidthPx / 2f, y = 0f) // 尖角右侧底点
            lineTo(x = tipCenterX - tipWidthPx / 2f, y = 0f) // 尖角左侧底点
            close()
        }

        return Outline.Generic(path)
    }
}
