/*
 * Shows a single tip line for a transaction, with an arrow icon, a tip icon and a localized label
 * on the left and the formatted tip amount on the right. TransactionTipView is the public entry
 * point and wraps the private TransactionInfoTipItem in a top-aligned Column. The item alone
 * decides whether anything appears, so for a null or zero tip the Column stays empty.
 */
package app.order.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.order.text.PriceFormatter
import com.fensaren.module_order_list.R
import theme.AppColors

@Composable
private fun TransactionInfoTipItem(
    tip: Long?
) {
    // A tip of 0L is treated the same as a missing tip, so the row appears only for non-zero
    // amounts. Negative values still render.
    if (tip == null || tip == 0L) return
    // SpaceBetween pushes the icon-and-label group to the start and the amount to the end of the
    // full-width row. The 6dp top padding separates it from content above.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Both images pass a null contentDescription, so accessibility services announce only
            // the label and amount text. The arrow is sized 16dp and the tip icon 20dp.
            Image(
                painter = painterResource(id = R.drawable.ic_trans_arrow),
                contentDescription = null,
                modifier = Modifier.width(16.dp).height(16.dp)
            )
            Image(
                painter = painterResource(id = R.drawable.ic_trans_tip),
                contentDescription = null,
                modifier = Modifier.width(20.dp).height(20.dp)
            )
            Text(
                text = stringResource(R.string.tips),
                color = AppColors.textColor(),
                fontSize = 14.sp
            )
        }
        // The amount uses the same color and size as the label, but W500 weight sets it apart
        // visually.
        Text(
            text = PriceFormatter.formatPrice(tip),
            color = AppColors.textColor(),
            fontSize = 14.sp,
            fontWeight = FontWeight.W500
        )
    }
}

@Composable
fun TransactionTipView(
    tip: Long?
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The tip is passed through unchecked, because the item performs the null and zero
        // filtering itself.
        TransactionInfoTipItem(tip = tip)
    }
}
