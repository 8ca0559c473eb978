package com.fensaren.data.order.model

/** One entry of an order's operation log: what was done, by whom and when. */
data class OrderLogModel(
    var action: String? = null,
    var content: String? = null,
    var operator: String? = null,
    var operate_at: Long? = null,
)
