/*
 * Draws one clickable tab whose content is inset horizontally. When selected, it adds small corner
 * pieces at the bottom edges and a short bar centred over the top. The caller supplies the
 * colours, the content and the click handler, and keeps the selected state.
 */
package app.tabs

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import ui.common.CommonDivider

@Composable
fun TabItemView(
    modifier: Modifier = Modifier,
    selected: Boolean,
    startColor: Color,
    endColor: Color,
    indicatorColor: Color,
    topPadding: Dp = 6.dp,
    cornerSize: Dp = 8.dp,
    contentView: @Composable() () -> Unit,
    onClick: () -> Unit,
) {
    // The click area includes the top padding, because the clickable modifier is applied before
    // the padding.
    Box(
        modifier = modifier.clickableNoIndication { onClick.invoke() }.padding(top = topPadding),
        contentAlignment = Alignment.TopStart,
    ) {
        // This padding and the content's own padding together inset the content by two cornerSize
        // widths; with the 8.dp default, the corner squares start 8.dp in and the content starts
        // 16.dp in.
        Box(modifier = Modifier.padding(horizontal = cornerSize), contentAlignment = Alignment.TopStart) {
            if (selected) {
                // Rounded corner pieces at both bottom edges of the selected tab
                CommonDivider(
                    modifier = Modifier.size(cornerSize).align(Alignment.BottomStart),
                    color = startColor,
                )
                // Drawn after the startColor square in the same spot, so startColor shows only
                // where this square's bottom-end corner is clipped away.
                CommonDivider(
                    modifier = Modifier.size(cornerSize)
                        .clip(RoundedCornerShape(bottomEnd = cornerSize))
                        .align(Alignment.BottomStart),
                    color = endColor,
                )
                CommonDivider(
                    modifier = Modifier.size(cornerSize).align(Alignment.BottomEnd),
                    color = startColor,
                )
                // Mirror of the start side: the bottom-start corner is clipped, so startColor
                // shows at the inner edge.
                CommonDivider(
                    modifier = Modifier.size(cornerSize)
                        .clip(RoundedCornerShape(bottomStart = cornerSize))
                        .align(Alignment.BottomEnd),
                    color = endColor,
                )
            }
            Box(modifier = Modifier.padding(horizontal = cornerSize), contentAlignment = Alignment.TopStart) {
                contentView.invoke()
            }
            if (selected) {
                // Declared after the content, so this 24 by 6 dp bar draws over the top centre of
                // the content.
                CommonDivider(
                    modifier = Modifier.width(24.dp).height(6.dp).align(Alignment.TopCenter),
                    color = indicatorColor,
                )
            }
        }
    }
}
