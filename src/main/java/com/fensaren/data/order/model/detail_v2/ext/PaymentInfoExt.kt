/*
 * Tells whether a possibly null order detail uses one of two split checkout methods.
 */

package com.fensaren.data.order.model.detail_v2.ext

import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.ext.getPayment

fun OrderDetailModel?.isSeatSplitCheckout(): Boolean {
    if (this == null) return false
    // A missing payment compares as null, so the result is false.
    return getPayment()?.checkout_method == "split_by_aa" || getPayment()?.checkout_method == "split_by_seats"
}
