/*
 * Turns a delivery order's status strings into one OrderStatus. Cancel and acceptance states are
 * checked first, then refund states, then a first-match list over payment, preparation and
 * fulfillment. getInstance hands out one shared instance, which keeps no per-order state.
 */
package app.order.status

class DeliveryStrategy : OrderStatusStrategy {
    /**
     * A non-empty thirdPartyDeliveryId also counts as fulfilled, though resolveStatus never reads
     * that id.
     */
    override fun isFulfilled(order: Order): Boolean =
        order.fulfillmentStatus == "fulfilled" || order.thirdPartyDeliveryId?.isNotEmpty() == true

    override fun resolveStatus(order: Order): OrderStatus {
        // Order-status short-circuits apply to every order type.
        when (order.orderStatus) {
            "canceled" -> return OrderStatus.Canceled
            "to_accept" -> return OrderStatus.WaitingToReceive
        }

        // Refund status outranks payment/production status for delivery.
        refundStatusOf(order.paidStatus)?.let { return it }

        // First match wins: orderStatus "completed", paidStatus "unpaid" and fulfillmentStatus
        // "fulfilled" give Unpaid, not SendToCustomer.
        return when {
            order.paidStatus == "partially_paid" && order.fulfillmentStatus == "fulfilled" -> OrderStatus.PartiallyPaid
            order.paidStatus == "unpaid" && order.fulfillmentStatus == "fulfilled" -> OrderStatus.Unpaid
            order.orderStatus == "completed" && order.fulfillmentStatus == "fulfilled" -> OrderStatus.SendToCustomer
            // Preparation outranks fulfillment stage, so "preparing" together with
            // "waiting_pickup" gives Making.
            order.mealPrepareStatus == "preparing" -> OrderStatus.Making
            (order.mealPrepareStatus == "ready" || order.mealPrepareStatus == "completed")
                    && order.fulfillmentStatus == "assigning" -> OrderStatus.ProductionComplete
            order.fulfillmentStatus == "waiting_pickup" -> OrderStatus.AwaitingPickup
            order.fulfillmentStatus == "delivering" -> OrderStatus.Delivering
            else -> OrderStatus.Making
        }
    }

    companion object {
        @Volatile
        private var instance: DeliveryStrategy? = null
        fun getInstance(): DeliveryStrategy {
            return instance ?: synchronized(this) {
                instance ?: DeliveryStrategy().also {
                    instance = it
                }
            }
        }
    }
}
