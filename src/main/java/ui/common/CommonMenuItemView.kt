/*
 * Draws one full-width menu row, 74dp tall, with a divider under it. An expandable row shows a
 * drop arrow at the right edge; a selected row that can't expand gets a tinted background,
 * accent-coloured text and an accent bar on its left edge. For expandable rows, `selected` only
 * flips the arrow and changes neither the background nor the text style. The click handler has no
 * press indication.
 */
package ui.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import com.fensaren.module_common.R
import theme.AppColors2
import theme.AppTypography

@Composable
fun CommonMenuItemView(text: String, selected: Boolean, expandable: Boolean, emphasized: Boolean = false, onClick: () -> Unit) {
    // The Box stacks its children: the text takes the CenterStart content alignment, while the
    // arrow or marker sets its own alignment.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(74.dp)
            .background(if (selected && !expandable) AppColors2.selectedItemBackground() else Color.White)
            .clickableNoIndication(onClick = { onClick() }),
        contentAlignment = Alignment.CenterStart,
    ) {
        // Styles are checked in order, so selected-and-not-expandable wins over `emphasized`. For
        // example, selected=true, expandable=false, emphasized=true gives the accent style, while
        // selected=true, expandable=true, emphasized=true gives the emphasized style.
        Text(
            text = text,
            // Leave room for the arrow icon when the item is expandable
            modifier = Modifier.padding(start = 16.dp, end = if (expandable) 44.dp else 16.dp),
            style = if (selected && !expandable) {
                AppTypography.selectedItemText().copy(color = AppColors2.accent())
            } else if (emphasized) {
                AppTypography.emphasizedItemText().copy(color = AppColors2.emphasizedText())
            } else {
                AppTypography.itemText().copy(color = AppColors2.normalText())
            },
            textAlign = TextAlign.Start,
        )
        // For expandable rows, `selected` acts as the open flag: the arrow points up when true and
        // down when false.
        if (expandable) {
            Image(
                painter = painterResource(
                    if (selected) R.drawable.ic_drop_arrow_up_black
                    else R.drawable.ic_drop_arrow_down_black
                ),
                contentDescription = null,
                modifier = Modifier
                    .padding(end = 16.dp)
                    .size(16.dp)
                    .align(Alignment.CenterEnd),
            )
        } else if (selected) {
            // Vertical marker on the left edge of the selected item
            CommonDivider(Modifier.fillMaxHeight().width(4.dp).align(Alignment.CenterStart), AppColors2.accent(), 4.dp)
        }
    }
    // This divider sits outside the Box, so it goes into the caller's layout after the row and
    // adds to the 74dp height rather than being part of it.
    CommonDivider(color = AppColors2.divider())
}
