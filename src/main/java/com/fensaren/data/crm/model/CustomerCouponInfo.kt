package com.fensaren.data.crm.model

import java.io.Serializable

/**
 * How many coupons the customer holds that can still be used.
 */
data class CustomerCouponInfo(
    var valid_count: Long? = null,
) : Serializable
