package com.fensaren.data.order.model.detail_v2

/**
 * The courier who delivers an order: id and name.
 */
data class OrderCourierInfoModel(
    var courierId: String? = null,
    var courierName: String? = null,
)
