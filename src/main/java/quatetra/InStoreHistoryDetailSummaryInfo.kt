/*
 * Draws the summary strip of an in-store order history detail from one OrderDetailV4: a fixed
 * 200dp status panel on the left and a grid of summary fields filling the rest of the row.
 * summaryInfo lays out the row. orderStatusView works out the order mode from shop settings, runs
 * the order's raw statuses through the matching strategy and styles the result.
 * tableNumAndPickupCode fills the top line of that panel. GridView builds four SummaryInfoItem
 * cells and passes them to SummaryInfoGridView for rendering.
 */
package quatetra

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import app.order.format.OrderFormatter
import app.order.status.Order
import app.order.status.OrderStrategyFactory
import orderstatus.toStyle
import theme.AppColorSet
import theme.AppTypography

import com.fensaren.data.order.model.FilterType
import com.fensaren.data.order.model.detail_v4.OrderDetailV4
import com.fensaren.data.order.model.detail_v4.ext.isBarTabOrder
import com.fensaren.module_common.ext.capitalizeWords
import com.fensaren.module_common.orderStatus.OrderMode
import com.fensaren.module_common.utils.PriceFormatter
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_delivery.common.ui.order_detail.SummaryInfoGridView
import com.fensaren.module_delivery.common.ui.order_detail.SummaryInfoItem
import com.fensaren.module_order_list.R

@Composable
fun GridView(orderDetail: OrderDetailV4) {
    // The list order is the cell order in the grid. Only the order ID cell is copyable, and only
    // the total is marked selected. A null or empty server name shows as "-", so order_by ""
    // renders "-". The origin is translated as a FilterType.Source value and then has its words
    // capitalized.
    val items = listOf(
        SummaryInfoItem(
            title = stringResource(R.string.order_id),
            text = orderDetail.order_id,
            isCopyable = true
        ),
        SummaryInfoItem(
            title = stringResource(R.string.order_detail_total),
            text = PriceFormatter.formatCurrency(orderDetail.fare.receivable_total),
            isSelected = true
        ),
        SummaryInfoItem(
            title = stringResource(R.string.server),
            text = orderDetail.order_by.takeIf { !it.isNullOrEmpty() } ?: "-"
        ),
        SummaryInfoItem(
            title = stringResource(R.string.new_print_order_source),
            text = OrderFormatter.translateFilter(FilterType.Source, orderDetail.origin).capitalizeWords()
        )
    )

    SummaryInfoGridView(items = items)
}

@Composable
fun summaryInfo(orderDetail: OrderDetailV4) {
    // Padding comes before clip in the modifier chain, so the 20dp margins sit outside the rounded
    // 12dp area. The status panel's background is clipped to the row's left corners.
    Row(
        modifier = Modifier
            .padding(start = 20.dp, end = 20.dp, bottom = 20.dp)
            .fillMaxWidth()
            .height(88.dp)
            .clip(RoundedCornerShape(12.dp)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // order status & table num
        Box(
            modifier = Modifier
                .width(200.dp)
                .fillMaxHeight()
        ) {
            orderStatusView(orderDetail)
        }

        // weight(1f) gives the grid all the width left after the fixed 200dp status box.
        Row(modifier = Modifier
            .weight(1f)
            .fillMaxHeight()) {
            GridView(orderDetail)
        }
    }
}

@Composable
fun orderStatusView(orderDetail: OrderDetailV4) {
    // If the shop has no order status flow setting, the mode falls back to OrderMode.SIMPLE.
    // Otherwise the mode depends on both that setting and the order type.
    val mode = ShopUtil.getOrderStatusFlowSetting()?.let {
        ShopUtil.getOrderMode(it, orderDetail.type)
    } ?: OrderMode.SIMPLE

    // The same order can show a different status label under different modes, because each mode
    // maps the raw statuses through its own strategy.
    val strategy = OrderStrategyFactory.strategyFor(mode)
    val statusInfo = strategy.toStatus(orderDetail.toOrderStatusInfo())

    // The styled status supplies the panel background, an optional icon and the label text used
    // below.
    val orderStatus = statusInfo.toStyle()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(orderStatus.backgroundColor),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {

            tableNumAndPickupCode(orderDetail)

            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // When iconRes is null, only the label is shown. Any icon is tinted white.
                orderStatus.iconRes?.let {
                    Image(
                        painter = painterResource(id = it),
                        contentDescription = null,
                        colorFilter = ColorFilter.tint(Color.White)
                    )
                }
                Text(
                    text = orderStatus.text,
                    style = AppTypography.statusLabel().copy(
                        color = AppColorSet.textOnStatus()
                    )
                )
            }
        }
    }
}

@Composable
fun tableNumAndPickupCode(orderDetail: OrderDetailV4) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Bar tab orders show only the customer name, even if a table number or pickup code is
        // present. A null bar_tab_info gives empty text.
        if (orderDetail.isBarTabOrder()) {
            Text(
                text = orderDetail.bar_tab_info?.customer_name.orEmpty(),
                color = AppColorSet.textOnStatus(),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = AppTypography.tableLabel()
            )
        } else {
            // No table text is added when the table number is null or empty, so the pickup code
            // may stand alone.
            if (!orderDetail.table?.table_num.isNullOrEmpty()) {
                Text(
                    text = orderDetail.table?.table_num.orEmpty(),
                    color = AppColorSet.textOnStatus(),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = AppTypography.tableLabel()
                )
            }
            if (!orderDetail.pick_up_code.isNullOrEmpty()) {
                // Shown in parentheses after the table number when one is present
                val pickupCode =
                    if (!orderDetail.table?.table_num.isNullOrEmpty()) " (#${orderDetail.pick_up_code})" else "#${orderDetail.pick_up_code}"
                Text(
                    text = pickupCode,
                    color = AppColorSet.textOnStatus(),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = AppTypography.tableLabel()
                )
            }
        }
    }
}

/**
 * Null status strings become empty strings before they reach Order, so the strategy never receives
 * null for the first three values. fulfillmentStatus is passed through unchanged. The arguments
 * are positional, so their order must match Order's constructor.
 */
fun OrderDetailV4.toOrderStatusInfo(): Order {
    return Order(
        orderStatus ?: "",
        mealPrepareStatus ?: "",
        paidStatus ?: "",
        fulfillmentStatus
    )
}
