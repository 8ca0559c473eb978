package com.fensaren.data.order.model

/**
 * The result of changing an order's type (eat-in, take-away, bar tab): the order before
 * (source_*) and after (target_*), who changed it and when; the order-type change slip prints it.
 */
data class OrderTypeConvertModel(
    var order_id: String? = null,
    var source_type: String? = null,
    var source_table_num: String? = null,
    var source_bar_tab_name: String? = null,
    var target_type: String? = null,
    var target_table_num: String? = null,
    var target_bar_tab_name: String? = null,
    var target_pick_up_code: String? = null,
    var operator: String? = null,
    var operate_at: String? = null,
)
