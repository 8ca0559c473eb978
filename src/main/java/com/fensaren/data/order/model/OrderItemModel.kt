package com.fensaren.data.order.model

/**
 * One order on the order lists (history, unpaid, parent and sub-orders, these with their
 * [sub_order_id]): where it is served
 * ([table_num] / [pick_up_code]), its type, status and payment, its amounts and times, whether
 * it is a table order and has bills.
 */
data class OrderItemModel(
    var order_id: String = "",
    var sub_order_id: String = "",
    var order_type: String = "",
    var status: String = "",
    var payment_method: String = "",
    var pay_channels: List<String>? = null,
    var table_num: String? = null,
    var pick_up_code: String? = null,
    var last_checkout_shift_staff: String? = null,
    var tips: OrderItemTipsModel? = null,
    var total_price: Long = 0L,
    var unpaid_amount: Long? = null,
    var duration: Long = 0L,
    var create_at: Long = 0L,
    var update_at: Long = 0L,
    var pay_time: Long = 0L,
    var is_table_order: Boolean? = null,
    var is_exists_bill: Boolean? = null,
)

/**
 * The tips of an order: their total and, when set as a share of the bill, the [ratio] in percent.
 */
data class OrderItemTipsModel(
    var total_tips: Long? = null,
    var ratio: String? = null,
)
