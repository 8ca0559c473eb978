/*
 * Turns a pickup order's status strings into one OrderStatus, using the same cancel, acceptance
 * and refund checks as delivery. It then runs a first-match list in which completion is tested
 * before payment. Only fulfillmentStatus decides isFulfilled, and getInstance shares one instance.
 */
package app.order.status

class PickupStrategy : OrderStatusStrategy {
    override fun isFulfilled(order: Order): Boolean =
        order.fulfillmentStatus == "fulfilled"

    override fun resolveStatus(order: Order): OrderStatus {
        // Order-status short-circuits apply to every order type.
        when (order.orderStatus) {
            "canceled" -> return OrderStatus.Canceled
            "to_accept" -> return OrderStatus.WaitingToReceive
        }

        // Refund status outranks payment/production status for pickup.
        refundStatusOf(order.paidStatus)?.let { return it }

        return when {
            // Checked first, so a completed and fulfilled order shows SendToCustomer even when
            // paidStatus is "unpaid".
            order.orderStatus == "completed" && order.fulfillmentStatus == "fulfilled" -> OrderStatus.SendToCustomer

            // An unpaid order that is still "preparing" shows Making rather than Unpaid, even if
            // it is already fulfilled.
            order.paidStatus == "unpaid" && order.mealPrepareStatus == "preparing" -> OrderStatus.Making
            order.paidStatus == "partially_paid" && order.fulfillmentStatus == "fulfilled" -> OrderStatus.PartiallyPaid
            order.paidStatus == "unpaid" && order.fulfillmentStatus == "fulfilled" -> OrderStatus.Unpaid

            (order.mealPrepareStatus == "ready" || order.mealPrepareStatus == "completed")
                    && order.fulfillmentStatus == "waiting_pickup" -> OrderStatus.ProductionComplete

            // Only reached when paidStatus is neither "unpaid" nor "partially_paid": "paid" gives
            // SendToCustomer, while for example "authorized" gives SelfPickUp.
            order.fulfillmentStatus == "fulfilled" -> if (order.paidStatus == "paid") OrderStatus.SendToCustomer else OrderStatus.SelfPickUp

            else -> OrderStatus.Making
        }
    }

    companion object {
        @Volatile
        private var instance: PickupStrategy? = null
        fun getInstance(): PickupStrategy {
            return instance ?: synchronized(this) {
                instance ?: PickupStrategy().also {
                    instance = it
                }
            }
        }
    }
}
