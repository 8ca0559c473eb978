/*
 * Draws a fixed 200 by 132 dp tappable card for one bar tab: a one-line name, then the amount row
 * from BarTabPreAuthInfoView and a duration row, with an 8 dp colored strip along the bottom edge.
 * The status string drives both the strip color here and the amount color inside
 * BarTabPreAuthInfoView, and taps are passed straight to onClick.
 */
package app.bartab.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

@Composable
fun BarTabListItemView(
    tabName: String,
    preAuthAmount: Long,
    totalAmount: Long,
    status: String,
    duration: Long,
    onClick: () -> Unit
) {
    // Only "auth" and "full" get their own colors; "none" and any unrecognized status, such as
    // "closed", share the inactive strip color.
    val borderColor = when {
        status == "none" -> AppColors.statusInactiveColor
        status == "auth" -> AppColors.statusActiveColor
        status == "full" -> AppColors.StatusFull
        else -> AppColors.statusInactiveColor
    }

    // Clip and background use the same card shape, so the bottom strip drawn inside this Box is
    // cut to the card's corners as well.
    Box(
        modifier = Modifier
            .width(200.dp)
            .height(132.dp)
            .clip(AppShapes.card)
            .background(Color.White, AppShapes.card)
            .clickableNoIndication(onClick = onClick),

        contentAlignment = Alignment.TopCenter
    ) {
        // Padding covers start, top and end only, so the content has no bottom inset and relies on
        // the fixed card height.
        Column(modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 24.dp, end = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start) {
            // One line with ellipsis keeps a long tab name from pushing the amount and duration
            // rows past the fixed 132 dp height.
            Text(
                tabName,
                style = AppTypography.title.copy(color = AppColors.textPrimary),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )

            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.fillMaxWidth()
            ) {
                // The raw status is passed unchanged, so the amount color and the strip color are
                // chosen from the same string.
                BarTabPreAuthInfoView(preAuthAmount, totalAmount, status)
                barTabDurationInfoView(duration)
            }
        }
        // Declared after the Column so it is drawn on top of it, pinned to the bottom edge by the
        // outer Box's alignment.
        Box(modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(8.dp).background(borderColor))
    }
}
