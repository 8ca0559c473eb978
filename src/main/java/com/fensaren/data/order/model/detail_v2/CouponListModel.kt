/*
 * Has the same three nullable fields as CouponListItemModel, but as a separate data class they
 * never compare equal.
 */
package com.fensaren.data.order.model.detail_v2

data class CouponListModel (
    val amount: Long?,
    val coupon_id: String?,
    val name: String?,
)
