/*
 * Turns a simple order's status strings into one OrderStatus: cancel and acceptance states, then
 * refund states, then a first-match list where preparation outranks payment. Unlike the other
 * strategies, it falls back to Empty rather than Making.
 */
package app.order.status

class SimpleStrategy : OrderStatusStrategy {
    override fun isFulfilled(order: Order): Boolean =
        order.fulfillmentStatus == "fulfilled"

    override fun resolveStatus(order: Order): OrderStatus {
        // Order-status short-circuits apply to every order type.
        when (order.orderStatus) {
            "canceled" -> return OrderStatus.Canceled
            "to_accept" -> return OrderStatus.WaitingToReceive
        }

        // Refund status outranks payment/production status for simple orders.
        refundStatusOf(order.paidStatus)?.let { return it }

        return when {
            order.orderStatus == "completed" && order.fulfillmentStatus == "fulfilled" -> OrderStatus.SendToCustomer

            // Checked before payment, so an unpaid order that is "preparing" shows Making, not
            // Unpaid.
            order.mealPrepareStatus == "preparing" -> OrderStatus.Making
            order.paidStatus == "partially_paid" -> OrderStatus.PartiallyPaid
            order.paidStatus == "unpaid" -> OrderStatus.Unpaid
            // A "paid" order that matches nothing above, or an all-null one, ends at Empty.
            order.paidStatus == "authorized" -> OrderStatus.Authorized
            else -> OrderStatus.Empty
        }
    }

    companion object {
        @Volatile
        private var instance: SimpleStrategy? = null
        fun getInstance(): SimpleStrategy {
            return instance ?: synchronized(this) {
                instance ?: SimpleStrategy().also {
                    instance = it
                }
            }
        }
    }
}
