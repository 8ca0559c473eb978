package query

import com.fensaren.data.order.repository.OrderRepository

/**
 * The request of the in-store order history (OrderRepository.getHistoryOrderList): the shop and
 * statuses, and only the filters that are set: the search text, the order type, the payment
 * methods ("offline"/"online"), the payment channels, and the time range (0 = no bound).
 */
fun buildOrderQuery(
    orderRepository: OrderRepository,
    shopId: String,
    searchTextValue: String?,
    type: String? = null,
    status: List<String>,
    paymentMethodValue: List<String> = emptyList(),
    filterValues: List<String> = emptyList(),
    startTime: Long,
    endTime: Long,
): MutableMap<String, Any> {
    val query = mutableMapOf<String, Any>("shop_id" to shopId, "status" to status)
    if (!searchTextValue.isNullOrBlank()) query["keyword"] = searchTextValue
    if (!type.isNullOrEmpty()) query["order_type"] = type
    if (paymentMethodValue.isNotEmpty()) query["payment_method"] = paymentMethodValue
    if (filterValues.isNotEmpty()) query["pay_channels"] = filterValues
    putTimeRange(query, startTime, endTime)
    return query
}

/**
 * The request of the online and third-party order history (OrderRepository.getOnlineOrderList):
 * the shop, whether only third-party platform orders are listed, the statuses, and the search
 * text, delivery method and time range when set.
 */
fun buildThirdpartyOrderQuery(
    orderRepository: OrderRepository,
    shopId: String,
    isOnlyThirdparty: Boolean,
    query: String?,
    status: List<String>,
    deliveryMethod: String,
    startTime: Long,
    endTime: Long,
): MutableMap<String, Any> {
    val params = mutableMapOf<String, Any>(
        "shop_id" to shopId,
        "is_only_thirdparty" to isOnlyThirdparty,
        "status_list" to status,
    )
    if (!query.isNullOrBlank()) params["keyword"] = query
    if (deliveryMethod.isNotEmpty()) params["delivery_method"] = listOf(deliveryMethod)
    putTimeRange(params, startTime, endTime)
    return params
}

private fun putTimeRange(params: MutableMap<String, Any>, startTime: Long, endTime: Long) {
    if (startTime > 0L) params["start_time"] = startTime
    if (endTime > 0L) params["end_time"] = endTime
}
