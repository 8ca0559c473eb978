/*
 * Draws one 40dp tappable row for a seat in the cart, where isOrdering switches the background, a
 * leading tinted check icon, the label colour and a trailing status text all together. Taps go to
 * onClick with no press indication.
 */
package app.order.view2

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import com.fensaren.module_order.R
import theme.AppColors
import theme.AppTypography

@Composable
fun SeatView(seatNumber: String, isOrdering: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .height(40.dp)
            .fillMaxWidth()
            .background(if (isOrdering) AppColors.selectedBackground() else AppColors.unselectedBackground())
            .padding(end = 20.dp)
            .clickableNoIndication { onClick.invoke() },
        horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.Start),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 16dp icon, the 4dp spacer and two 4dp arrangement gaps put the label 28dp in, while
        // the 20dp spacer and one gap put it 24dp in.
        if (isOrdering) {
            Image(
                painter = painterResource(R.drawable.ic_shop_cart_select),
                contentDescription = null,
                modifier = Modifier.width(16.dp),
                colorFilter = ColorFilter.tint(AppColors.highlight()),
            )
            Spacer(Modifier.size(4.dp))
        } else {
            Spacer(Modifier.size(20.dp))
        }

        // The label is the localized seat prefix, a space, then seatNumber exactly as given, so an
        // empty seatNumber leaves a trailing space.
        Text(
            stringResource(R.string.seat_order_seat) + " " + seatNumber,
            style = AppTypography.labelStyle().copy(
                color = if (isOrdering) AppColors.highlight() else AppColors.textNormal(),
            )
        )
        // This weighted spacer takes all leftover width, pushing the status text against the 20dp
        // end padding.
        Spacer(Modifier.weight(1f))
        // While not ordering, the row ends after the label and the empty spacer.
        if (isOrdering) {
            Text(
                stringResource(R.string.order_status_ordering) + "...",
                style = AppTypography.statusStyle().copy(
                    color = AppColors.highlight(),
                ),
            )
        }
    }
}
