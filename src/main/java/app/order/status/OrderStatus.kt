/*
 * A closed set of order states that the strategies return, each carrying a display label. Every
 * label is read from string resources once, when its object is first used, and then kept; Empty's
 * label is blank.
 */
package app.order.status

import com.fensaren.module_data.R
import app.utils.ResourceHelper

/**
 * Being sealed lets a when over these states, as in toDisplayText, be exhaustive without an else.
 */
sealed class OrderStatus(val label: String) {
    object Canceled : OrderStatus(ResourceHelper.getString(R.string.print_cancelled))
    object SendToCustomer : OrderStatus(ResourceHelper.getString(R.string.order_send_to_customer))
    object Authorized : OrderStatus(ResourceHelper.getString(R.string.order_status_authorized))
    object Refunded : OrderStatus(ResourceHelper.getString(R.string.order_status_refunded))
    object PartiallyRefunded : OrderStatus(ResourceHelper.getString(R.string.order_status_partially_refunded))
    object WaitingToReceive : OrderStatus(ResourceHelper.getString(R.string.order_waiting_to_receive))
    object Unpaid : OrderStatus(ResourceHelper.getString(R.string.order_status_unpaid))
    object PartiallyPaid : OrderStatus(ResourceHelper.getString(R.string.order_status_partially_paid))
    object Empty : OrderStatus("")
    object Making : OrderStatus(ResourceHelper.getString(R.string.order_making))
    object ProductionComplete : OrderStatus(ResourceHelper.getString(R.string.order_production_complete))
    /**
     * Uses the same string as ProductionComplete, so both show the same label.
     */
    object AwaitingPickup : OrderStatus(ResourceHelper.getString(R.string.order_production_complete))
    object Delivering : OrderStatus(ResourceHelper.getString(R.string.order_delivering))
    object SelfPickUp : OrderStatus(ResourceHelper.getString(R.string.order_type_self_pick_up))
}
