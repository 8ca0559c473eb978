/*
 * Returns four fixed cancel reason keys, listed in the same order as
 * CancelReasonStringIdsProvider.
 */
package com.fensaren.module_order.orderDetail

object CancelReasonKeysProvider : Function0<List<String>> {
    override fun invoke(): List<String> =
        listOf(
            "sold_out",
            "do_not_wanna_eat",
            "service_time_too_long",
            "order_wrong"
        )
}
