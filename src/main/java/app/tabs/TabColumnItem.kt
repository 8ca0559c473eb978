/*
 * Draws one 80dp-tall entry of a tab column as layers stacked in one Box: an outer colour, a
 * highlight layer whose corners follow the flags, an inner padded card holding the label and, when
 * selected, a start-edge bar, and an optional bottom divider. The caller sets the rounding and
 * divider flags, and this function only maps them to shapes and colours.
 */
package app.tabs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import theme.AppColors
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonDivider

@Composable
fun TabColumnItemView(
    text: String,
    selected: Boolean,
    roundBottomEnd: Boolean,
    roundTopEnd: Boolean,
    hideBottomDivider: Boolean,
    onClick: () -> Unit
) {
    // This colour shows only where the highlight layer is clipped away, which happens just in the
    // 12dp rounded corner of an unselected entry.
    val background = if (selected) AppColors.tabHighlightBackground() else AppColors.tabBackground()
    val innerBoxModified = Modifier
        .fillMaxWidth()
        .height(80.dp)
        .background(background)
        .clickableNoIndication(onClick = onClick)

    // Branches are checked in order, so selected beats both flags and roundBottomEnd beats
    // roundTopEnd. An unselected entry with both flags gets only a 12dp bottom-end curve. The
    // selected branch leaves all four corners at 0dp, which is a plain rectangle.
    val cornerShape = when {
        selected -> RoundedCornerShape(topStart = 0.dp, bottomStart = 0.dp)
        roundBottomEnd -> RoundedCornerShape(bottomEnd = 12.dp)
        roundTopEnd -> RoundedCornerShape(topEnd = 12.dp)
        else -> null
    }

    val innerBoxShape = if (selected)
        RoundedCornerShape(topStart = 12.dp, bottomStart = 12.dp)
    else
        RoundedCornerShape(topEnd = 12.dp, bottomEnd = 12.dp)

    // Children draw in declaration order, later on top: the highlight layer, then the inner card,
    // then the divider.
    Box(modifier = innerBoxModified, contentAlignment = Alignment.Center) {
        cornerShape?.let {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(it)
                    .background(AppColors.tabHighlightBackground())
            )
        } ?: Box(modifier = Modifier.fillMaxSize().background(AppColors.tabHighlightBackground()))

        val textColor = if (selected) AppColors.tabSelectedText() else AppColors.tabText()
        val textStyle = (if (selected) AppTypography.tabSelectedTextStyle() else AppTypography.tabTextStyle())
            .copy(color = textColor)

        // The transparent card lets the highlight layer show through on unselected entries.
        // Padding comes before clip, so a selected card's 12dp start curves begin 8dp in from the
        // edge.
        val innerBoxBackground = if (selected) AppColors.tabBackground() else Color.Transparent
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 8.dp)
                .clip(innerBoxShape)
                .background(innerBoxBackground),
            contentAlignment = Alignment.CenterStart,
        ) {
            Text(
                text = text,
                modifier = Modifier.padding(horizontal = 12.dp),
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                style = textStyle,
                maxLines = 2
            )

            // Text and bar share CenterStart alignment in a Box, so they overlap. The 6dp-wide,
            // 24dp-tall bar fits inside the text's 12dp start padding.
            if (selected) {
                CommonDivider(
                    modifier = Modifier
                        .width(6.dp)
                        .height(24.dp)
                        .background(AppColors2.indicatorColor()),
                    color = AppColors2.indicatorColor()
                )
            }
        }

        // The divider is pinned to the bottom edge, inset 20dp on each side and 0.5dp thick.
        if (!hideBottomDivider) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 20.dp),
                contentAlignment = Alignment.BottomCenter
            ) {
                CommonDivider(
                    color = AppColors.dividerColor(),
                    thickness = 0.5.dp,
                )
            }
        }
    }
}
