/*
 * Renders one compact tag chip in a Compose Row. The background is parsed from the tag's color
 * string, followed by a one-line label and a delete icon. Tapping the icon removes the tag from
 * the form state's selectedTags collection.
 */
package com.fensaren.module_crm.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import app.customer.state.CustomerFormState
import app.ext.clickableNoIndication
import com.blankj.utilcode.util.ColorUtils
import com.fensaren.data.crm.model.CustomerTagModel
import com.fensaren.module_crm.R
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

// Chip showing one tag (or "+count..." once there are two or more) with a delete icon.
@Composable
fun TagItem(state: CustomerFormState, tag: CustomerTagModel, count: Int) {
    // clip comes before background so the color fills only the tag shape, and padding comes after
    // so the inset sits inside the colored area. A null or empty color string gives a transparent
    // chip and skips string2Int.
    Row(
        modifier = Modifier
            .height(22.dp)
            .widthIn(max = 60.dp)
            .clip(AppShapes.tag)
            .background(
                tag.color.takeUnless { it.isNullOrEmpty() }?.let { Color(ColorUtils.string2Int(it)) } ?: Color.Transparent
            )
            .padding(horizontal = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the label the width left after the 14dp icon and 5dp gap within the
        // 60dp cap, so long names ellipsize instead of pushing the icon out. A count of 1 shows
        // the name, and a count of 3 shows "+3...".
        Text(
            modifier = Modifier.wrapContentSize().weight(1f),
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = AppTypography.tag.copy(AppColors2.tagText),
            text = if (count < 2) tag.name.orEmpty() else "+$count..."
        )
        // The icon is tappable with no ripple or pressed-state feedback.
        Image(
            painter = painterResource(R.drawable.customer_tag_delete),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .size(14.dp)
                .clickableNoIndication {
                    // Removal matches the tag passed in, so even when the label reads "+count..."
                    // only this one tag leaves selectedTags.
                    state.selectedTags.remove(tag)
                }
        )
    }
}
