package query

import com.fensaren.data.order.model.FilterSubType
import com.fensaren.data.order.repository.OrderRepository

/**
 * The request of the home's ongoing (unpaid or in progress) orders (OrderRepository.getOngoingOrderList):
 * the shop, and only what is set: the search text, the order type of the chosen filter (none for
 * "all"), the user whose own orders are asked for and the courier; a search is marked as such.
 */
fun OrderRepository.buildUnpaidOrderQuery(
    shopId: String,
    keywordFromView: String? = null,
    isForSearch: Boolean = false,
    targetFilterSubType: FilterSubType? = null,
    userId: String? = null,
    courierId: String? = null,
): MutableMap<String, Any> {
    val query = mutableMapOf<String, Any>("shop_id" to shopId)
    if (!keywordFromView.isNullOrBlank()) query["keyword"] = keywordFromView
    if (isForSearch) query["is_search"] = true
    ongoingOrderType(targetFilterSubType)?.let { query["order_type"] = it }
    if (!userId.isNullOrEmpty()) query["user_id"] = userId
    if (!courierId.isNullOrEmpty()) query["courier_id"] = courierId
    return query
}

/**
 * The order type a home filter stands for, as the orders carry it (OngoingOrderItemModel.order_type,
 * the order types the order entry starts); null for all.
 */
private fun ongoingOrderType(subType: FilterSubType?): String? = when (subType) {
    FilterSubType.TypeDineIn -> "in-store"
    FilterSubType.TypeTakeAway -> "take-away"
    FilterSubType.TypeDelivery -> "merchant-delivered"
    FilterSubType.DeliverySelfPickUp -> "self_pick_up"
    else -> null
}
