package com.fensaren.module_common.ui.view

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.fensaren.data.order.model.PizzaPortion

/**
 * The small pizza icon in front of a topping line: a circle outlined in [color] with the part the
 * topping covers ([portionIcon]; the screens also pass it as [iconRecId] or [portion]) filled.
 * The icon is [fontSize] dp wide, so it lines up with text of that size. Nothing is drawn without
 * a portion.
 */
@Composable
fun PortionIconView(
    portionIcon: PizzaPortion? = null,
    color: Color,
    modifier: Modifier = Modifier,
    fontSize: Int = 14,
    iconRecId: PizzaPortion? = null,
    portion: PizzaPortion? = null,
) {
    val covered = portionIcon ?: iconRecId ?: portion ?: return
    PizzaPortionIcon(covered, color, fontSize, modifier)
}

/** The same icon for a topping of a combo item, [iconSize] dp wide. */
@Composable
fun ToppingPortionIconView(
    portionIcon: PizzaPortion?,
    iconSize: Int = 16,
    color: Color,
    modifier: Modifier = Modifier,
) {
    if (portionIcon == null) return
    PizzaPortionIcon(portionIcon, color, iconSize, modifier)
}

/** The quarters of the pizza, as arcs: start angle (0° is three o'clock, clockwise). */
private enum class Quarter(val startAngle: Float) {
    TOP_RIGHT(-90f), BOTTOM_RIGHT(0f), BOTTOM_LEFT(90f), TOP_LEFT(180f)
}

private fun quartersOf(portion: PizzaPortion): List<Quarter> = when (portion) {
    PizzaPortion.WHOLE -> Quarter.entries
    PizzaPortion.LEFT -> listOf(Quarter.TOP_LEFT, Quarter.BOTTOM_LEFT)
    PizzaPortion.RIGHT -> listOf(Quarter.TOP_RIGHT, Quarter.BOTTOM_RIGHT)
    PizzaPortion.TOP_HALF -> listOf(Quarter.TOP_LEFT, Quarter.TOP_RIGHT)
    PizzaPortion.BOTTOM_HALF -> listOf(Quarter.BOTTOM_LEFT, Quarter.BOTTOM_RIGHT)
    // The quarter shapes name each covered quarter in their value, e.g. "top_left_bottom_right".
    else -> Quarter.entries.filter { portion.value.contains(it.name.lowercase()) }
}

@Composable
private fun PizzaPortionIcon(portion: PizzaPortion, color: Color, sizeDp: Int, modifier: Modifier) {
    val quarters = quartersOf(portion)
    Canvas(modifier = modifier.size(sizeDp.dp)) {
        val stroke = 1.dp.toPx()
        val inset = stroke / 2
        val arcSize = Size(size.width - stroke, size.height - stroke)
        quarters.forEach { quarter ->
            drawArc(
                color = color,
                startAngle = quarter.startAngle,
                sweepAngle = 90f,
                useCenter = true,
                topLeft = Offset(inset, inset),
                size = arcSize
            )
        }
        drawCircle(color = color, radius = (size.minDimension - stroke) / 2, style = Stroke(width = stroke))
    }
}
