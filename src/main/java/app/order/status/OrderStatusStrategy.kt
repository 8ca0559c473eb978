package app.order.status

/**
 * How one order mode (simple, production, pickup, delivery) reads an order's status strings: the
 * status to show, and whether the order has been handed over.
 */
interface OrderStatusStrategy {
    fun isFulfilled(order: Order): Boolean

    fun resolveStatus(order: Order): OrderStatus
}
