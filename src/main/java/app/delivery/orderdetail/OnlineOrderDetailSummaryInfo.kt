/*
 * Renders the summary card at the top of an order detail screen: a fixed-width status panel with
 * the meal number and a coloured status badge, next to a grid of order facts.
 * OnlineOrderDetailSummaryInfo lays out the rounded row and passes the same order model to
 * OrderStatusView and GridView, which each read it separately and share no other state.
 * OrderStatusView finds the status in one of two ways. It either maps the sync platform's own
 * status strings directly, or asks the order-flow strategy, using toOrderStatusInput to build that
 * strategy's input from the model.
 */
package app.delivery.orderdetail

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

import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.data.delivery.common.model.isCalriLioOrder
import com.fensaren.module_common.ext.capitalizeWords
import com.fensaren.module_common.orderStatus.OrderMode
import com.fensaren.module_common.utils.PriceFormatter
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.common.ui.order_detail.SummaryInfoGridViewList
import com.fensaren.module_delivery.common.ui.order_detail.SummaryInfoItem

import app.order.status.Order
import app.order.status.OrderStatus
import app.order.status.OrderStrategyFactory
import app.order.status.toStyle

import theme.AppColorSet
import theme.AppTypography

@Composable
fun OnlineOrderDetailSummaryInfo(orderDetail: DeliveryOrderDetailModel) {
    // Clip comes after padding, so the rounded corners cut the status panel's background, and the
    // padding stays outside the clipped area.
    Row(
        modifier = Modifier
            .padding(start = 20.dp, end = 20.dp, bottom = 20.dp)
            .fillMaxWidth()
            .height(88.dp)
            .clip(RoundedCornerShape(12.dp)),
        verticalAlignment = Alignment.Top,
    ) {
        // The status panel is fixed at 200dp, and the grid Row's weight(1f) gives it whatever
        // width is left.
        Box(
            modifier = Modifier
                .width(200.dp)
                .fillMaxHeight(),
            contentAlignment = Alignment.TopStart
        ) {
            OrderStatusView(orderDetail)
        }
        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
        ) {
            GridView(orderDetail)
        }
    }
}

@Composable
fun GridView(
    orderDetail: DeliveryOrderDetailModel
) {
    val orderId = SummaryInfoItem(stringResource(R.string.order_id), orderDetail.orderId, false, true)
    val totalFare = SummaryInfoItem(
        stringResource(R.string.common_amount),
        PriceFormatter.formatCurrency(orderDetail.fare.totalPrice), true
    )
    // Exactly one of server and pinOrderView is non-null for any order, so the list passed to the
    // grid always holds two null entries mixed with four items.
    val server =
        if (!orderDetail.isCalriLioOrder()) SummaryInfoItem(stringResource(R.string.server), "-") else null

    // For pin orders the row title is "order by" and the source moves into pinOrderView. Other
    // orders reuse the source string as this row's title.
    val orderedByTitle = if (orderDetail.isCalriLioOrder())
        stringResource(R.string.delivery_detail_order_by)
    else
        stringResource(R.string.new_print_order_source)

    // Orders from third-party food platforms are always placed by the customer
    val orderedBy = if (orderDetail.platform in listOf("shopeefood", "haat", "veltalia"))
        stringResource(R.string.delivery_detail_customer)
    else {
        // Any other order_by value is shown raw, and a null order_by shows as an empty string.
        when (orderDetail.order_by) {
            "customer" -> stringResource(R.string.delivery_detail_customer)
            "waiter" -> stringResource(R.string.delivery_detail_waiter)
            else -> orderDetail.order_by ?: ""
        }
    }
    val orderedByView = SummaryInfoItem(orderedByTitle, orderedBy)

    // Only pin orders get this row, which always reads the capitalized online-ordering text.
    val pinOrderView = if (orderDetail.isCalriLioOrder()) {
        SummaryInfoItem(
            stringResource(R.string.new_print_order_source),
            capitalizeWords(stringResource(R.string.online_ordering))
        )
    } else null

    SummaryInfoGridViewList(listOf(orderId, totalFare, server, orderedByView, pinOrderView))
}

@Composable
fun OrderStatusView(orderDetail: DeliveryOrderDetailModel) {
    // Deliverect orders report their own status strings instead of going through the shop's status flow
    val orderStatus = if (orderDetail.syncPlatform == "deliverect") {
        // An unlisted status yields null, which leaves the panel on the neutral background and
        // hides the badge.
        when (orderDetail.status) {
            "preparing" -> OrderStatus.Making
            "ready" -> OrderStatus.ProductionComplete
            "completed" -> OrderStatus.SendToCustomer
            "cancelled" -> OrderStatus.Canceled
            else -> null
        }
    } else {
        // The elvis operator covers the whole let chain, so SIMPLE mode is used both when no flow
        // setting is stored and when getOrderMode returns null for this delivery method.
        val orderFlowMode = ShopUtil.getOrderStatusFlowSetting()?.let { flowSetting ->
            ShopUtil.getOrderMode(flowSetting, orderDetail.deliveryMethod)
        } ?: OrderMode.SIMPLE
        OrderStrategyFactory.instance.strategyFor(orderFlowMode)
            .resolveStatus(orderDetail.toOrderStatusInput())
    }

    val uiOrderStatusStyle = orderStatus?.toStyle()
    // For example, a mealNumber of "12" shows as "#12", while an empty or whitespace-only value
    // shows as "-".
    val mealNumber = if(orderDetail.mealNumber.isBlank()) "-" else "#${orderDetail.mealNumber}"

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(uiOrderStatusStyle?.backgroundColor ?: AppColorSet.neutralBackground()),
        contentAlignment = Alignment.Center
    ) {
        Column (
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ){
            Text(
                mealNumber,
                style = AppTypography.headline(),
                color = AppColorSet.statusText(),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // The badge row needs a resolved style with non-blank text. A null or blank-text style
            // still shows the meal number, and the panel keeps the style's background colour if
            // there is one.
            if(uiOrderStatusStyle != null && uiOrderStatusStyle.text.isNotBlank()){
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The icon is optional and is tinted white whatever its source colours.
                    uiOrderStatusStyle.iconRes?.let {
                        Image(
                            painter = painterResource(it),
                            contentDescription = null,
                            colorFilter = ColorFilter.tint(Color.White))
                    }
                    Text(uiOrderStatusStyle.text, style = AppTypography.label().copy(color = AppColorSet.statusText()))
                }
            }
        }
    }
}

/**
 * Nullable status strings become empty strings so the strategy always receives non-null values.
 * thirdPartyOrderId stays null when the order has no third-party delivery info.
 */
fun DeliveryOrderDetailModel.toOrderStatusInput(): Order {
    return Order(
        orderStatus = this.orderStatus ?: "",
        mealPrepareStatus = this.mealPrepareStatus ?: "",
        paidStatus = this.paidStatus ?: "",
        fulfillmentStatus = this.fulfillmentStatus,
        thirdPartyOrderId = this.third_party_delivery_info?.delivery_id
    )
}
