/*
 * Draws one tappable bill row, 392 by 60 dp. It shows a localized bill label and number on the
 * left and the currency-formatted amount on the right. When isSelected is true, the card turns
 * white and both texts switch to the secondary text colour. A paid bill also gets a stamp image
 * over the middle of the row. The row keeps no state of its own: the caller supplies isSelected
 * and updates it from onClick.
 */
package app.billinfo

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.common.util.PriceFormatter
import app.ext.clickableNoIndication
import com.fensaren.module_checkout.R
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun BillListItemView(
    billNumber: Long,
    isPaid: Boolean,
    amount: Long,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .width(392.dp)
            .height(60.dp)
            .let {
                // The rounded card shape and background are set before the click modifier, so the
                // whole 392 by 60 dp area responds to taps.
                it.background(
                    color = if (isSelected) Color.White else AppColors.cardBackground(),
                    shape = AppShapes.cardShape(),
                )
            }
            .clickableNoIndication(onClick = { onClick() }),
        contentAlignment = Alignment.Center,
    ) {
        // The 20 dp side padding keeps both texts off the card edges. SpaceBetween pushes the
        // label to the left edge and the amount to the right edge.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 20.dp, vertical = 0.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The label is the string resource followed by a space and the raw number, so bill
            // 1024 reads as that label, a space, then 1024.
            Text(
                text = "${stringResource(R.string.bill_number_bill)} $billNumber",
                style = AppTypography.bodyLarge().copy(
                    color = if (isSelected) AppColors2.textSecondary() else AppColors.textPrimary(),
                ),
            )
            Text(
                text = PriceFormatter.formatWithCurrency(amount),
                style = AppTypography.titleMedium().copy(
                    color = if (isSelected) AppColors2.textSecondary() else AppColors.textPrimary(),
                ),
            )
        }
        // The Image is declared after the Row inside the Box, so it is drawn over the texts. Its
        // null contentDescription leaves it out of accessibility announcements.
        if (isPaid) {
            Image(
                modifier = Modifier
                    .align(Alignment.Center)
                    .width(72.dp)
                    .fillMaxHeight(),
                painter = painterResource(id = R.drawable.ic_paid),
                contentDescription = null,
            )
        }
    }
}
