/*
 * Draws a full-width white row, 60 dp tall, holding the no_items_added_yet string in the centre in
 * caption style with the secondary text colour.
 */
package app.order.view2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_order.R
import theme.AppColors
import theme.AppTypography

@Composable
fun seatEmptyView() {

    // The fixed height and the centring on both axes keep the message in the middle of a strip of
    // constant size.
    Row(
        modifier = Modifier
            .height(60.dp)
            .fillMaxWidth()
            .background(Color.White),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The text comes from a string resource, so it follows the device locale.
        Text(
            text = stringResource(id = R.string.no_items_added_yet),
            style = AppTypography.captionStyle().copy(
                color = AppColors.secondaryText()
            )
        )
    }
}
