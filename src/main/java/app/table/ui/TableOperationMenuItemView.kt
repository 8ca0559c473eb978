/*
 * Draws one menu row of fixed size, an icon followed by a label on a white rounded background, and
 * calls the given callback when the row is tapped.
 */
package app.table.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import app.ext.clickWithEffect

import theme.AppColors
import theme.AppShapes
import theme.AppTypography

@Composable
fun TableOperationMenuItemView(
    iconRes: Int,
    text: String,
    onClick: () -> Unit,
) {
    // Modifiers apply in order, so the background and the click handler cover the whole 210 by 38
    // dp box, and the 12 dp horizontal padding insets only the icon and text.
    Row(
        modifier = Modifier
            .width(210.dp)
            .height(38.dp)
            .background(Color.White, AppShapes.itemShape())
            .clickWithEffect(onClick = { onClick() })
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null content description marks the icon as decorative, so only the label text
        // describes the row.
        Image(painter = painterResource(iconRes), contentDescription = null)
        Text(
            text = text,
            style = AppTypography.bodyStyle().copy(color = AppColors.textColor())
        )
    }
}
