/*
 * One sub order (a round of ordering) of an order: its dishes, type, status, remark and who
 * ordered it.
 */
package com.fensaren.data.order.model.detail_v2

import com.google.gson.annotations.SerializedName

data class SubOrderModel(
    var id: String = "",
    var parent_order_id: String? = null,
    var type: String? = null,
    // e.g. ABNORMAL
    var status: String? = null,
    var remark: String? = null,
    var order_by: String? = null,
    var pick_up_code: String? = null,
    var table_num: String? = null,
    var is_urge: Boolean? = null,
    @SerializedName("create_at")
    var createAt: Long = 0L,
    @SerializedName("dishes_items")
    var dishesItems: List<DishesItem>? = null,
    // The sub-order's own money (its receivable total), as the order's.
    var fare: OrderDetailFareModel? = null,
)
