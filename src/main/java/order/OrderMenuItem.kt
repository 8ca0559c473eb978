package order

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import theme.AppColors2
import theme.AppTypography

/**
 * One row of an order's "more" dropdown menu: [icon] then [title]. A tap calls [onClick];
 * [fontColor] colours the title, for example the danger colour of a destructive action.
 */
@Composable
fun OrderMenuItem(
    @DrawableRes icon: Int,
    title: String,
    fontColor: Color = AppColors2.textPrimary,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .widthIn(min = 200.dp)
            .height(48.dp)
            .clickableNoIndication(onClick = onClick)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
        Text(
            text = title,
            style = AppTypography.body.copy(color = fontColor)
        )
    }
}
