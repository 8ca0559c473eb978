package ui

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.TabPosition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

/**
 * The indicator of a TabRow drawn as a bar under the selected tab's text: as wide as [text] at
 * [fontSize] (never wider than the tab), centred in the tab at [state], sliding to the next tab.
 */
@Composable
fun TabTextIndicator(
    color: Color,
    state: TabPosition,
    text: String,
    fontSize: TextUnit,
    height: Dp = 3.dp,
) {
    val measurer = rememberTextMeasurer()
    val textWidth = with(LocalDensity.current) {
        measurer.measure(text, TextStyle(fontSize = fontSize)).size.width.toDp()
    }
    val barWidth = if (textWidth < state.width) textWidth else state.width
    val targetOffset = state.left + (state.width - barWidth) / 2
    val offset by animateDpAsState(
        targetValue = targetOffset,
        animationSpec = tween(250, easing = FastOutSlowInEasing),
        label = "tabTextIndicatorOffset"
    )
    val width by animateDpAsState(
        targetValue = barWidth,
        animationSpec = tween(250, easing = FastOutSlowInEasing),
        label = "tabTextIndicatorWidth"
    )
    Box(
        modifier = Modifier
            .fillMaxSize()
            .wrapContentSize(Alignment.BottomStart)
    ) {
        Box(
            modifier = Modifier
                .offset(x = offset)
                .width(width)
                .height(height)
                .background(color, RoundedCornerShape(height / 2))
        )
    }
}
