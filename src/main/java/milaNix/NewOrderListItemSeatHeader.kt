/*
 * Draws a 40 dp full-width header row for one seat in an order list. It shows a localized seat
 * label followed by the seat number, and adds a small filled badge when isNew is true.
 */
package milaNix

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_order.R
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

@Composable
fun NewOrderListItemSeatHeader(
    seatNumber: String,
    isNew: Boolean,
) {
    // Padding comes after background in the chain, so the surface color also fills the 20 dp side
    // insets, and spacedBy puts 8 dp between each pair of children.
    Row(
        modifier = Modifier
            .height(40.dp)
            .fillMaxWidth()
            .background(AppColors.surface())
            .padding(horizontal = 20.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp, alignment = Alignment.Start),
    ) {
        // The label is the resource text, one space, then seatNumber, so "12" is shown as that
        // text plus " 12"; an empty seatNumber leaves only a trailing space.
        Text(
            text = stringResource(R.string.seat_order_seat) + " " + seatNumber,
            style = AppTypography.body().copy(
                color = AppColors.textPrimary()
            )
        )
        if (isNew) {
            // Clip comes before background so the fill takes the small shape; widthIn keeps the
            // badge at least 39 dp wide but lets longer translated text widen it.
            Box(
                modifier = Modifier
                    .height(20.dp)
                    .widthIn(min = 39.dp)
                    .clip(AppShapes.small())
                    .background(AppColors.primary()),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(R.string.common_new),
                    style = AppTypography.caption().copy(
                        color = Color.White
                    )
                )
            }
        }
        // The weighted Spacer takes the width left over, keeping the label and badge packed at the
        // start.
        Spacer(modifier = Modifier.weight(1f))
    }
}
