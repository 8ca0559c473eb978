/*
 * Draws one fixed-size action entry for the order detail: a white, rounded 210×38 dp row with a 16
 * dp icon and then a label. The whole row handles the tap without a press indication.
 */
package milaNix

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * @description :订单详情内部的操作item
 */

@Composable
fun OrderDetailOperationMenuItemView(
    @DrawableRes icon: Int,
    text: String,
    onClick: () -> Unit,
) {
    // The row has a fixed width and height, so long labels cannot resize it. Padding is applied
    // after the background and the click handler, so the white area and the tap target both
    // include the 12 dp side insets.
    Row(
        modifier = Modifier
            .width(210.dp)
            .height(38.dp)
            .background(
                Color.White,
                AppShapes.cornerShape()
            )
            .clickableNoIndication(onClick = { onClick() })
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The icon is decorative, so it has no content description.
        Image(
            modifier = Modifier.size(16.dp),
            painter = painterResource(id = icon),
            contentDescription = null
        )
        // A label that does not fit wraps to at most two lines, and the rest is cut off with an
        // ellipsis.
        Text(
            text = text,
            style = AppTypography.bodyStyle().copy(
                color = AppColors2.textColor()
            ),
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}
