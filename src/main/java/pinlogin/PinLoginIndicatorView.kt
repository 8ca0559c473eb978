/*
 * Draws four PIN slots from the entered-digit list, showing a black dot for each filled slot and
 * briefly showing the newest digit itself. PinLoginIndicatorView picks each slot's digit by index
 * and tells the item whether it is the last entry. PinLoginIndicatorItemView holds a remembered
 * flag that a delayed effect flips to mask that newest digit.
 */
package pinlogin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun PinLoginIndicatorItemView(text: String?, hasNext: Boolean) {
    Box(
        modifier = Modifier
            .size(48.dp)
            .clip(AppShapes.indicatorShape)
            .background(AppColors2.indicatorBackground, AppShapes.indicatorShape),
        contentAlignment = Alignment.Center
    ) {
        if (text.isNullOrBlank()) {
            // Empty slot, no inner dot
            return@Box
        }
        // Starts false only for the last entered digit. Earlier slots start true, so they go
        // straight to the dot.
        var showDot by remember { mutableStateOf(hasNext) }
        if (!showDot) {
            // Hide the digit behind a dot after a short delay
            LaunchedEffect(Unit) {
                // The newest digit stays readable for 400 ms, then showDot turns true and the
                // effect's branch leaves composition.
                delay(400)
                showDot = true
            }
        }
        // hasNext also forces the dot, so typing the next digit hides this one at once, even
        // before the delay ends.
        if (showDot || hasNext) {
            // Black dot for earlier digits, and for the last one once the delay has passed
            Box(
                modifier = Modifier
                    .size(16.dp)
                    .background(Color.Black, CircleShape)
            )
        } else {
            // text is non-null here because the isNullOrBlank check above returned for null.
            Text(
                text = text,
                style = AppTypography.indicator.copy(color = AppColors2.indicatorText)
            )
        }
    }
}

@Composable
fun PinLoginIndicatorView(inputPinCodeList: SnapshotStateList<String>) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp),
        horizontalArrangement = Arrangement.spacedBy(24.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        (0 until 4).forEach { idx ->
            val digit = inputPinCodeList.getOrNull(idx)
            // Example: with ["1","2"], lastIndex is 1, so slot 0 shows a dot, slot 1 shows its
            // digit, and slots 2–3 stay empty. With more than four entries, every shown slot gets
            // hasNext true.
            PinLoginIndicatorItemView(text = digit, hasNext = idx != inputPinCodeList.lastIndex)
        }
    }
}
