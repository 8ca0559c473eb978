/*
 * Coupon entry whose amount, id and name have no defaults, so all three are required.
 */
package com.fensaren.data.order.model.detail_v2

data class CouponListItemModel (
    val amount: Long?,
    val coupon_id: String?,
    val name: String?,
)
