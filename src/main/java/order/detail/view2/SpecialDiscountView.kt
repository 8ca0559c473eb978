/*
 * Renders one row for each nonzero special discount in the order's fare, with the discount name on
 * the left and a dash-prefixed formatted amount on the right. The showTotal flag picks which
 * string resource wraps the name. The fare's tax-inclusive flag picks which amount field is shown.
 * When special_discount_list is null, nothing is emitted.
 */
package order.detail.view2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import app.common.util.PriceFormatter
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.module_order_list.R
import ext.orFalse
import theme.AppColors2
import theme.AppTypography

@Composable
fun SpecialDiscountView(
    showTotal: Boolean,
    orderDetailModel: OrderDetailModel,
    nameStyle: TextStyle = AppTypography.body().copy(color = AppColors2.labelText()),
    amountStyle: TextStyle = AppTypography.amount().copy(color = AppColors2.amountText())
) {
    // Each kept item emits its own Row directly into whatever layout the caller provides; this
    // function adds no container of its own.
    orderDetailModel.fare.special_discount_list?.forEach { item ->
        if (item.amount == 0L) {
            // Acts like continue, so only this item is skipped. The check reads amount even when
            // the tax-inclusive branch later displays total_amount, so a zero net amount hides the
            // row either way.
            return@forEach
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // The weights 2f and 1f split the row 2:1; for example, a 300dp row gives the name
            // 200dp and the amount 100dp.
            Box(
                modifier = Modifier.weight(2f),
                contentAlignment = Alignment.CenterStart
            ) {
                // Both branches use the same overflow, line limit and style; only the resource ID
                // differs, and item.name is the format argument.
                if (showTotal) {
                    Text(
                        StringUtils.getString(
                            R.string.special_name_discount_total,
                            item.name
                        ),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = nameStyle
                    )
                } else {
                    Text(
                        StringUtils.getString(R.string.special_name_discount, item.name),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = nameStyle
                    )
                }
            }
            // Shows total_amount when is_sale_price_inclusive_tax is true, otherwise amount.
            // orFalse treats a missing flag as false, and a null chosen value is formatted as 0L.
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.CenterEnd
            ) {
                // Tax-inclusive fares show the total amount instead of the net amount.
                Text(
                    text = "— " + PriceFormatter.formatWithCurrency(
                        (if (orderDetailModel.fare.is_sale_price_inclusive_tax.orFalse()) item.total_amount else item.amount) ?: 0L
                    ),
                    textAlign = TextAlign.End,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = amountStyle
                )
            }
        }
    }
}
