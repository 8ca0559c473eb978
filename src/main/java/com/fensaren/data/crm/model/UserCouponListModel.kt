/*
 * One coupon a CRM customer holds (user coupon id) and the coupon it was issued from.
 */
package com.fensaren.data.crm.model

data class UserCouponListModel(
    var id: String? = null,
    var coupon: CouponDetailModel? = null,
)

/**
 * The coupon's title, or "" without a coupon.
 */
fun UserCouponListModel?.getName(): String = this?.coupon?.title.orEmpty()
