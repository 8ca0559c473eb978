/*
 * A coupon: its title and discount (fixed amount or percent).
 */
package com.fensaren.data.crm.model

data class CouponDetailModel(
    var id: String? = null,
    var title: String? = null,
    // fixed / percent
    var discount_type: String? = null,
    var discount_rule: CouponDiscountRule? = null,
)

/**
 * The discount of a coupon: an amount for fixed coupons, a percent for percent coupons.
 */
data class CouponDiscountRule(
    var discount: Long? = null,
    var discount_percent: Double? = null,
)
