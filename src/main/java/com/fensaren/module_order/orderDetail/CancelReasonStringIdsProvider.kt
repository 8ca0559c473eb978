/*
 * Returns string resource ids for four cancel reasons; position i labels key i of
 * CancelReasonKeysProvider, so edit both together.
 */
package com.fensaren.module_order.orderDetail

import com.fensaren.module_order.R

object CancelReasonStringIdsProvider : Function0<List<Int>> {
    override fun invoke(): List<Int> =
        listOf(
            R.string.order_cancel_sold_out,
            R.string.order_cancel_dont_wanna_eat,
            R.string.order_cancel_serving_too_long,
            R.string.order_cancel_order_wrong
        )
}
