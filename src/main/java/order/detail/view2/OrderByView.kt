/*
 * Works out who placed an order from an order-detail model and shows a label/value row only when a
 * non-empty name is found. The model's own order_by is tried first. For table orders it then tries
 * the first historical sub-order, then the first new sub-order. Other orders fall back to the
 * first entry of subOrders. The value is right-aligned on one line and fills the width left beside
 * the label.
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
import androidx.compose.ui.res.stringResource

import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.module_order_list.R
import theme.AppColors2
import theme.AppTypography

@Composable
fun OrderByView(
    orderDetailModel: OrderDetailModel,
    labelStyle: TextStyle = AppTypography.bodyText().copy(color = AppColors2.textLabel()),
    valueStyle: TextStyle = AppTypography.bodyText().copy(color = AppColors2.textValue()),
) {
    // An empty root order_by counts as missing and falls through, so "" at the root with a
    // sub-order value "Amy" shows "Amy".
    val orderBy = when {
        // 优先从根节点获取
        !orderDetailModel?.order_by.isNullOrEmpty() -> orderDetailModel?.order_by
        
        // 如果是桌台单，从hisSubOrders或newSubOrders中获取
        orderDetailModel?.flag?.is_table_order() == true -> {
            // Only index 0 is read, and hisSubOrders beats newSubOrders even when its first
            // order_by is empty. That empty result then hides the row instead of trying
            // newSubOrders.
            when {
                !orderDetailModel?.hisSubOrders.isNullOrEmpty() -> {
                    orderDetailModel!!.hisSubOrders!![0].order_by
                }
                !orderDetailModel?.newSubOrders.isNullOrEmpty() -> {
                    orderDetailModel!!.newSubOrders!![0].order_by
                }
                else -> null
            }
        }
        
        // 否则从subOrders中获取
        else -> {
            // Non-table orders without sub-orders resolve to null.
            if (!orderDetailModel?.subOrders.isNullOrEmpty()) {
                orderDetailModel!!.subOrders!![0].order_by
            } else null
        }
    }

    // A null or empty result renders nothing, and the non-null assertion on the value below relies
    // on this check.
    if(!orderBy.isNullOrEmpty()){
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = stringResource(R.string.order_by),
                style = labelStyle
            )
            // weight(1f) gives the value all space left after the label, so long names are cut
            // with an ellipsis instead of wrapping.
            Text(
                text = orderBy!!,
                textAlign = TextAlign.End,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = valueStyle,
                modifier = Modifier.weight(1f),
            )
        }
    }
}
