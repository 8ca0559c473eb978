package app.ext

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import theme.AppColors2

/**
 * The finish of a page's top bar: a 1dp divider line along its bottom edge.
 */
fun Modifier.decorate(): Modifier = this.drawBehind {
    val y = size.height - 0.5.dp.toPx()
    drawLine(AppColors2.divider(), Offset(0f, y), Offset(size.width, y), 1.dp.toPx())
}
