/*
 * The server's answer to a pushed or queried GoFood order list: the orders whose details must be
 * fetched and pushed next, and the next page's URL when there is one.
 */
package com.fensaren.data.delivery.go_food.model

import com.fensaren.data.delivery.common.net.model.DeliveryPushOrderIdModel

data class OrderListPushModel(
    var order_id_list: List<DeliveryPushOrderIdModel>? = null,
    var req_order_list: List<DeliveryPushOrderIdModel>? = null,
    var next_page: String? = null,
)
