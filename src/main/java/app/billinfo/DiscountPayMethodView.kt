/*
 * Draws one selectable payment-method row: an icon and a label on a rounded, bordered background
 * whose fill and border colors switch on selected. The row keeps no selection state of its own;
 * callers pass selected and update it from onClick, which clickableNoIndication invokes on tap.
 */
package app.billinfo

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun QRpaymentItemView(
    icon: Int,
    itemText: String,
    selected: Boolean = false,
    onClick: () -> Unit = {}
) {
    // Click handling sits before padding, so taps on the 12dp horizontal insets still count, while
    // background and border take the row's final size from fillMaxWidth and the 54dp height.
    Row(
        modifier = Modifier.Companion
            .background(
                color = if (selected) Color.Companion.White else AppColors2.unselectedBackground(),
                shape = AppShapes.itemShape()
            )
            .border(
                width = 1.dp,
                color = if (selected) AppColors2.selectedBorder() else AppColors2.unselectedBorder(),
                shape = AppShapes.itemShape()
            )
            .fillMaxWidth()
            .height(54.dp)
            .clickableNoIndication(onClick = { onClick() })
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.Companion.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // contentDescription is null, so accessibility services announce only the label Text
        // beside it.
        Image(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = Modifier.Companion.size(32.dp)
        )
        Text(
            text = itemText,
            style = AppTypography.bodyText().copy(color = AppColors2.primaryText())
        )
    }
}
