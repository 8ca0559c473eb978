/*
 * Picks the shared strategy for an OrderMode, creating it on first request.
 */
package app.order.status

import com.fensaren.module_common.orderStatus.OrderMode

/**
 * Maps an OrderMode onto its OrderStatusStrategy singleton.
 */
object OrderStrategyFactory {
    /**
     * The when has no else, so a new OrderMode value fails to compile until it is mapped here.
     */
    fun strategyFor(mode: OrderMode): OrderStatusStrategy = when (mode) {
        OrderMode.SIMPLE -> SimpleStrategy.getInstance()
        OrderMode.PRODUCTION -> ProductionStrategy.getInstance()
        OrderMode.PICKUP -> PickupStrategy.getInstance()
        OrderMode.DELIVERY -> DeliveryStrategy.getInstance()
    }
}
