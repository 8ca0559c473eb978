package param

import com.fensaren.data.order.repository.OrderRepository

/**
 * The request of the unpaid parent-order list (OrderApi.queryParentOrders): the shop, the statuses
 * asked for, and only the filters that are set (a blank keyword or payment type and a null order
 * type are left out).
 */
fun OrderRepository.buildOrderListParam(
    shopId: String,
    keyword: String?,
    orderType: String?,
    status: List<String>,
    payType: String?,
): MutableMap<String, Any> {
    val param = mutableMapOf<String, Any>("shop_id" to shopId, "status" to status)
    if (!keyword.isNullOrBlank()) param["keyword"] = keyword
    if (orderType != null) param["order_type"] = orderType
    if (!payType.isNullOrBlank()) param["payment_method"] = payType
    return param
}

/**
 * The request of the sub-order list (OrderApi.querySubOrders), e.g. the sub-orders waiting for
 * confirmation (status "UNCONFIRMED"); filters as in [buildOrderListParam].
 */
fun OrderRepository.buildSubOrderListParam(
    shopId: String,
    keyword: String?,
    orderType: String?,
    status: String,
    payType: String?,
): MutableMap<String, Any> = buildOrderListParam(shopId, keyword, orderType, listOf(status), payType)
