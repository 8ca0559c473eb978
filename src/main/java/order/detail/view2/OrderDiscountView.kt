/*
 * Shows one discount row when the discount amount is positive. It uses the same layout as the
 * additional cost rows, with the label on the left and the amount on the right.
 */
package order.detail.view2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import app.common.util.PriceFormatter
import com.fensaren.module_order_list.R
import theme.AppColors2
import theme.AppTypography

/**
 * 適用されているdiscountの表示
 */
@Composable
fun DiscountView(
  amount: Long,
  labelStyle: TextStyle = AppTypography.label().copy(color = AppColors2.labelText()),
  amountStyle: TextStyle = AppTypography.amount().copy(color = AppColors2.amountText()),
) {
  // Zero and negative amounts draw nothing, so callers can pass the discount without checking it
  // first; for example, 0 shows no row and 500 shows one.
  if (amount > 0L) {
    Row(
      horizontalArrangement = Arrangement.SpaceBetween,
      verticalAlignment = Alignment.Top,
    ) {
      Text(
        text = stringResource(R.string.order_discount),
        style = labelStyle,
      )
      // The amount arrives as a positive number, and the em dash in front marks it as a deduction.
      // For example, 500 renders as the dash, a space, then PriceFormatter's text for 500.
      Text(
        text = "\u2014 " + PriceFormatter.formatWithCurrency(amount),
        modifier = Modifier.weight(1f),
        textAlign = TextAlign.End,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = amountStyle,
      )
    }
  }
}
