/*
 * Draws a round, draggable "console" button over the screen and opens DebugDialog when it is
 * tapped, but only while LogBuffer.isEnabled holds. The button's position is kept in remembered
 * Offset state. Each drag moves the button by the drag amount. When the drag ends, the button
 * snaps to the left or right screen edge and is kept inside the screen vertically. A second
 * remembered flag is set by a tap and cleared by the dialog's dismiss callback.
 */
package app.debug

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.consumeAllChanges
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import theme.AppColors2
import kotlin.math.roundToInt

@Composable
fun DebugLogCache() {
    // Returning here, before any remember call, means that while logging is off no button, dialog
    // or position state is composed.
    if (!LogBuffer.isEnabled) return

    // The button's 60dp side in pixels, used so that snapping keeps the whole button on screen
    // rather than just its top-left corner.
    val size = with(LocalDensity.current) { 60.dp.toPx() }

    // Converti la larghezza e l’altezza in pixel
    val screenSizePx = LocalConfiguration.current.let {
        // For example, 480 dpi gives a factor of 3, so a 360dp-wide screen is 1080px.
        val dpi = it.densityDpi / 160f // fattore di scala per convertire dp -> px
        it.screenWidthDp * dpi to it.screenHeightDp * dpi
    }

    // The start position is the left edge at half the screen height; remember computes it only on
    // first composition.
    var offset by remember { mutableStateOf(Offset(0f, screenSizePx.second / 2)) }
    var isVisible by remember { mutableStateOf(false) }

    Box(
        modifier = Modifier
            .offset {
                IntOffset(offset.x.roundToInt(), offset.y.roundToInt())
            }
            .size(60.dp)
            .clip(RoundedCornerShape(30.dp))
            .zIndex(5f)
            .shadow(elevation = 3.dp, shape = RoundedCornerShape(30.dp), clip = false)
            .background(AppColors2.rectangleFill)
            .pointerInput(Unit) {
                detectDragGestures(
                    onDrag = { change, dragAmount ->
                        change.consumeAllChanges()
                        offset += dragAmount
                    },
                    onDragEnd = {
                        println(offset)
                        // Snap to the nearest horizontal edge and keep the button inside the screen vertically
                        offset = Offset(
                            when {
                                // With a 1080px width and a 180px button, the split is at 450: x =
                                // 300 snaps to 0 and x = 600 snaps to 900.
                                offset.x <= (screenSizePx.first - size) / 2 -> 0f
                                offset.x > (screenSizePx.first - size) / 2 -> screenSizePx.first - size
                                else -> 0f
                            },
                            when {
                                // The top is clamped to the range 0 to height minus size; with a
                                // 2340px height, y = 2500 becomes 2160.
                                offset.y < 0f -> 0f
                                offset.y > screenSizePx.second - size -> screenSizePx.second - size
                                else -> offset.y
                            }
                        )

                        println(offset)
                    })
            }
            .clickable { isVisible = true },
        contentAlignment = Alignment.TopStart
    ) {
        Text("console", modifier = Modifier.align(Alignment.Center), color = Color.White)
    }

    // The dialog is composed on every pass, and the visible flag decides whether it shows.
    DebugDialog(visible = isVisible, onDismissRequest = { isVisible = false })
}
