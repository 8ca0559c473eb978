/*
 * Turns a production order's status strings into one OrderStatus: cancel and acceptance states,
 * then refund states, then a first-match list keyed mostly on preparation rather than fulfillment
 * stage. Only fulfillmentStatus decides isFulfilled, and getInstance shares one instance.
 */
package app.order.status

class ProductionStrategy : OrderStatusStrategy {
    override fun isFulfilled(order: Order): Boolean =
        order.fulfillmentStatus == "fulfilled"

    override fun resolveStatus(order: Order): OrderStatus {
        // Order-status short-circuits apply to every order type.
        when (order.orderStatus) {
            "canceled" -> return OrderStatus.Canceled
            "to_accept" -> return OrderStatus.WaitingToReceive
        }

        // Refund status outranks payment/production status for production.
        refundStatusOf(order.paidStatus)?.let { return it }

        // A ready, fully paid order that is not yet fulfilled falls to else and shows Making; an
        // all-null order also gives Making.
        return when {
            order.orderStatus == "completed" && order.fulfillmentStatus == "fulfilled" -> OrderStatus.SendToCustomer

            order.paidStatus == "unpaid" && order.mealPrepareStatus == "preparing" -> OrderStatus.Making
            // Once the meal is "ready" or "completed", a part-paid or unpaid order shows its
            // payment state whatever fulfillmentStatus holds.
            order.paidStatus == "partially_paid" && (order.mealPrepareStatus == "ready" || order.mealPrepareStatus == "completed") -> OrderStatus.PartiallyPaid
            order.paidStatus == "unpaid" && (order.mealPrepareStatus == "ready" || order.mealPrepareStatus == "completed") -> OrderStatus.Unpaid

            (order.mealPrepareStatus == "ready" || order.mealPrepareStatus == "completed")
                    && order.fulfillmentStatus == "fulfilled" -> OrderStatus.ProductionComplete

            else -> OrderStatus.Making
        }
    }

    companion object {
        @Volatile
        private var instance: ProductionStrategy? = null
        fun getInstance(): ProductionStrategy {
            return instance ?: synchronized(this) {
                instance ?: ProductionStrategy().also {
                    instance = it
                }
            }
        }
    }
}
