/*
 * Composable for a single-line, field-styled selector that shows a value or a placeholder next to
 * a trailing icon. The outer Box carries the sizing, styling and click handling, and an inner Row
 * places the text and icon inside it.
 */
package com.fensaren.module_crm.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import com.fensaren.module_crm.R
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import util.isTrue
// Bordered, tappable row: shows the primary text, or the fallback when it is empty,
// followed by a tinted trailing icon.
@Composable
fun RightShowView(
    startPadding: Dp = 12.dp,
    primaryText: String? = null,
    fallbackText: String? = null,
    icon: Int = R.drawable.ic_arrow_right_black,
    iconTint: Color = AppColors.iconTint(),
    onClick: () -> Unit = {}
) {
    // Modifier order sets the layout: startPadding sits outside the painted field, and the 12dp
    // padding after the border insets the content. Because the clickable comes last, taps land
    // only inside that inner 12dp inset.
    val modifiers = Modifier
        .padding(start = startPadding)
        .fillMaxWidth()
        .height(32.dp)
        .background(AppColors.fieldBackground())
        .border(1.dp, AppColors.fieldBorder(), AppShapes.fieldShape())
        .padding(start = 12.dp)
        .clickableNoIndication {
            // Each tap forwards straight to the caller's onClick.
            onClick()
        }

    Box(
        modifiers,
        contentAlignment = Alignment.TopStart
    ) {
        // SpaceBetween together with the text's weight(1f) pushes the icon to the trailing edge.
        Row(
            Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // For example, primaryText "Acme" shows in textPrimary, while primaryText "" with
            // fallbackText "Select" shows "Select" in textHint. A long value is cut to one
            // ellipsised line within the weighted width.
            Text(
                primaryText.orEmpty().ifEmpty { fallbackText.orEmpty() },
                style = AppTypography.body().copy(color = if ((primaryText?.isNotEmpty()).isTrue()) AppColors.textPrimary() else AppColors.textHint()),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f)
            )
            // The icon has no content description. Its 16dp size plus 8dp padding on each side
            // takes 32dp at the row end.
            Image(
                painterResource(icon),
                contentDescription = null,
                modifier = Modifier.padding(horizontal = 8.dp).size(16.dp),
                colorFilter = ColorFilter.tint(iconTint),
            )
        }
    }
}
