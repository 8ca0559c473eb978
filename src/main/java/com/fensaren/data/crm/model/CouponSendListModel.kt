package com.fensaren.data.crm.model

/**
 * The coupons sent to customers, one page.
 */
data class CouponSendListModel(
    var items: List<UserCouponListModel>? = null,
    var total: Int? = null,
)
