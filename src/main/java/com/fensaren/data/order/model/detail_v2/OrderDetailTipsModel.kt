/*
 * Groups tips entries with their total; both fields may be null.
 */
package com.fensaren.data.order.model.detail_v2

data class OrderDetailTipsModel(
    var tips_list: List<OrderDetailTipsItemModel>?,
    var tips_total: Long?
)
