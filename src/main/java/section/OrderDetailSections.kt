package section

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.common.util.PriceFormatter
import app.format.TimestampFormatter
import app.order.status.refundStatusOf
import app.orderlist.cancelinfo.CommonOrderDetailRow
import app.orderlist.cancelinfo.CommonOrderPanelTitle
import app.pricing.PaymentChannels
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.module_order_list.R

/*
 * The sections of an in-store order's detail (the order history's detail panel and drawer): what the
 * order is, what was ordered, what it costs and how it was paid.
 */

/** The order's number, table, type, status, time and who took it. */
@Composable
fun OrderBasicInfoSection(orderDetail: OrderDetailModel) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        CommonOrderPanelTitle(stringResource(R.string.order_detail))
        CommonOrderDetailRow(stringResource(R.string.order_id), orderDetail.orderId)
        val table = orderDetail.table?.table_num
        if (!table.isNullOrEmpty()) {
            CommonOrderDetailRow(stringResource(R.string.order_list_header_table_or_meal_number), table)
        } else if (!orderDetail.pickUpCode.isNullOrEmpty()) {
            CommonOrderDetailRow(stringResource(R.string.order_list_header_table_or_meal_number), orderDetail.pickUpCode)
        }
        CommonOrderDetailRow(stringResource(R.string.order_list_header_type), orderDetail.orderType)
        // A paid order given back in part or in full shows its refund state (its paid status).
        CommonOrderDetailRow(stringResource(R.string.order_status), refundStatusOf(orderDetail.paidStatus)?.label ?: orderStatusText(orderDetail.status))
        if (orderDetail.times.create_at > 0) {
            CommonOrderDetailRow(stringResource(R.string.order_time), TimestampFormatter.formatTimestamp(orderDetail.times.create_at))
        }
        if (!orderDetail.order_by.isNullOrEmpty()) {
            CommonOrderDetailRow(stringResource(R.string.order_by), orderDetail.order_by)
        }
    }
}

/** Every dish of the order's sub orders, which hold the order's dishes: quantity, name, price. */
@Composable
fun OrderItemsSection(orderDetail: OrderDetailModel) {
    val dishes = orderDishes(orderDetail)
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        CommonOrderPanelTitle(stringResource(R.string.order_products))
        dishes.forEach { dish ->
            CommonOrderDetailRow(
                "${dish.quantity} x ${dish.name.ifEmpty { dish.spuName }}",
                dish.fare?.let { PriceFormatter.format(it.sub_total) },
            )
        }
    }
}

/** The order's totals: dishes, discounts, fees, taxes and the total due. */
@Composable
fun OrderFareSection(orderDetail: OrderDetailModel) {
    val fare = orderDetail.fare
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        CommonOrderPanelTitle(stringResource(R.string.order_total))
        CommonOrderDetailRow(stringResource(R.string.order_products), PriceFormatter.format(fare.dishes_total))
        val discount = (fare.coupon_total ?: 0L) + (fare.cash_discount_total ?: 0L) +
            fare.special_discount_list.orEmpty().sumOf { it.amount }
        if (discount != 0L) {
            CommonOrderDetailRow(stringResource(R.string.order_discount_total), "-" + PriceFormatter.format(discount))
        }
        fare.additional_costs.orEmpty().forEach { CommonOrderDetailRow(it.name.orEmpty(), PriceFormatter.format(it.amount)) }
        fare.temporary_charge_list.orEmpty().forEach { CommonOrderDetailRow(it.name, PriceFormatter.format(it.amount)) }
        fare.taxes.orEmpty().forEach { CommonOrderDetailRow(it.name.orEmpty(), PriceFormatter.format(it.amount)) }
        CommonOrderDetailRow(stringResource(R.string.order_detail_total), PriceFormatter.format(fare.receivable_total), emphasized = true)
    }
}

/** How the order was paid: each channel and its amount. */
@Composable
fun OrderPaymentSection(orderDetail: OrderDetailModel) {
    val payments = orderDetail.getPayment()?.pay_amount_infos.orEmpty()
    if (payments.isEmpty()) return
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        CommonOrderPanelTitle(stringResource(R.string.order_payment_method))
        payments.forEach { info ->
            val channel = info.pay_channel
            val label = if (channel.isNullOrEmpty()) info.name.orEmpty()
            else PaymentChannels.getPayChannelLabel(channel, info.pay_sub_channel, info.payment_form)
            CommonOrderDetailRow(label, PriceFormatter.format(info.amount))
        }
    }
}

private fun orderDishes(orderDetail: OrderDetailModel): List<DishesItem> =
    orderDetail.subOrders.orEmpty().flatMap { it.dishesItems.orEmpty() }

@Composable
private fun orderStatusText(status: String): String = when (status) {
    "PAID" -> stringResource(R.string.order_status_paid)
    "UNPAID" -> stringResource(R.string.order_status_unpaid)
    "PARTIALLY_PAID" -> stringResource(R.string.order_status_partially_paid)
    "REFUNDED" -> stringResource(R.string.order_status_refunded)
    "PARTIALLY_REFUNDED" -> stringResource(R.string.order_status_partially_refunded)
    "CANCELLED" -> stringResource(R.string.order_status_canceled)
    else -> status
}
