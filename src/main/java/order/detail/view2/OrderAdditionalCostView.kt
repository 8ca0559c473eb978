/*
 * Draws one row for each additional cost in an order's fare. Each row has a tax-aware label on the
 * left and the formatted amount pushed to the right edge. Costs of zero are skipped, and a null
 * cost list draws nothing.
 */
package order.detail.view2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import app.common.util.PriceFormatter
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.ext.isFeeV2
import fee.costWithTaxLabel
import theme.AppColors2
import theme.AppTypography

@Composable
fun AdditionalCostView(
  orderDetailModel: OrderDetailModel,
  labelStyle: TextStyle = AppTypography.label().copy(color = AppColors2.labelText()),
  amountStyle: TextStyle = AppTypography.amount().copy(color = AppColors2.amountText()),
) {
  // The safe call means a null additional_costs list draws no rows, and an empty list does the
  // same.
  orderDetailModel.fare.additional_costs?.forEach { additionalCost ->
    // 追加料金項目の金額が0円の場合、表示しない
    if (additionalCost.amount != 0L) {
      Row(
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
      ) {
        // The tax rate and name fall back to empty strings when the cost has no tax; the separate
        // boolean tells costWithTaxLabel whether tax exists at all.
        Text(
          text = costWithTaxLabel(
            orderDetailModel.isFeeV2(),
            additionalCost.tax != null,
            additionalCost.tax?.rate ?: "",
            additionalCost.tax?.name ?: "",
            additionalCost.name.orEmpty(),
            additionalCost.cal_method,
          ),
          style = labelStyle,
        )
        // Weight 1f gives the amount all the width the unweighted label leaves over, so End
        // alignment puts it at the right edge. A long label can shrink that space; the amount then
        // stays on one line and is cut off with an ellipsis.
        Text(
          text = PriceFormatter.formatWithCurrency(additionalCost.amount),
          modifier = Modifier.weight(1f),
          textAlign = TextAlign.End,
          overflow = TextOverflow.Ellipsis,
          maxLines = 1,
          style = amountStyle,
        )
      }
    }
  }
}
