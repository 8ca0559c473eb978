/*
 * Renders one row pairing the order-time label with the order's creation time, formatted as
 * "yyyy-MM-dd HH:mm". When the order id is blank, the timestamp comes from the first sub-order and
 * falls back to 0L. Otherwise it comes from the order's own times, and callers may override both
 * text styles.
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

import app.format.TimezoneDateManager

import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.module_order_list.R

import theme.AppColors2
import theme.AppTypography


/**
 * labelStyle and valueStyle default to the body style tinted with the theme's text and value
 * colors, so callers pass them only to restyle the row.
 */
@Composable
internal fun OrderTimeView(
    orderDetailModel: OrderDetailModel,
    labelStyle: TextStyle =  AppTypography.bodyStyle().copy(color = AppColors2.textColor()),
    valueStyle: TextStyle = AppTypography.bodyStyle().copy(color = AppColors2.valueTextColor())
) {
    // 用于判断是否是子订单
    val isSubOrder = orderDetailModel.orderId.isBlank()
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = stringResource(R.string.order_time),
            style = labelStyle
        )

        // 根据 isSubOrder 决定使用哪个 createAt 时间戳
        val createAtMillis = if (isSubOrder) {
            // 取 subOrders 首个元素的 createAt
            orderDetailModel.subOrders?.getOrNull(0)?.createAt ?: 0L
        } else {
            // 否则使用 orderDetailModel.times.create_at
            orderDetailModel.times.create_at
        }

        // Weight 1f gives the value all the width left after the label and keeps it end-aligned. A
        // single line with ellipsis stops a long date from wrapping under the label.
        Text(
            text = TimezoneDateManager.formatMillis(createAtMillis, "yyyy-MM-dd HH:mm"),
            style = valueStyle,
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.End,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
