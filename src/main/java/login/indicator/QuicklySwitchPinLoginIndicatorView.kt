/*
 * Draws a four-cell PIN indicator from a list of entered digits. The row gives each cell the digit
 * at its position and treats every cell except the one with the newest digit as entered. A cell
 * with a non-blank digit shows the digit while it is newest and its 400 ms timer has not finished,
 * then shows a black dot. Cells without a digit show only their background.
 */
package login.indicator

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

@Composable
fun QuicklySwitchPinLoginIndicatorItemView(
    modifier: Modifier = Modifier, height: Dp = 60.dp, label: String?, isEntered: Boolean
) {
    Box(
        modifier = modifier
            .height(height)
            .clip(AppShapes.indicatorItemShape())
            .background(AppColors.indicatorItemBackground(), AppShapes.indicatorItemShape()), contentAlignment = Alignment.Center
    ) {
        if (label?.isNotBlank() == true) {
            // This starts as true for a cell that already held an older digit when its label
            // appeared, so no timer runs for it.
            val delayPassed = remember { mutableStateOf(isEntered) }

            // A freshly entered digit is shown briefly before it is masked by a dot
            if (!delayPassed.value) {
                LaunchedEffect(Unit) {
                    delay(400) // ⏳ Wait 0.4 seconds
                    delayPassed.value = true
                }
            }

            // Both flags are checked because a digit can stop being newest before its timer ends.
            // Typing a second digit turns the first cell into a dot at once.
            if (!delayPassed.value && !isEntered) {
                Text(
                    label, style = AppTypography.indicatorLabel()
                        .copy(color = AppColors.indicatorText())
                )
            } else {
                Box(modifier = Modifier
                    .size(16.dp)
                    .background(Color.Black, CircleShape))
            }
        }
    }
}

@Composable
fun QuicklySwitchPinLoginIndicatorView(
    inputPinCodeList: SnapshotStateList<String>, height: Dp = 60.dp
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The row always has four cells. Entries past index 3 are not shown, and missing entries
        // give a null label and an empty cell.
        for (index in 0 until 4) {
            QuicklySwitchPinLoginIndicatorItemView(
                Modifier.weight(1.0f),
                height,
                label = inputPinCodeList.getOrNull(index),
                isEntered = index != inputPinCodeList.lastIndex
            )
        }
    }
}
