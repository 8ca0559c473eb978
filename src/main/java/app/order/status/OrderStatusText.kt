/*
 * Gives each OrderStatus its display text, reading the string resource on every call rather than
 * using the label stored in the object. Empty maps to a blank string, and AwaitingPickup reuses
 * ProductionComplete's text.
 */
package app.order.status

import com.fensaren.module_data.R
import app.utils.ResourceHelper

/**
 * Exhaustive over the sealed class with no else branch, so adding an OrderStatus subtype fails to
 * compile until it gets a text here.
 */
fun OrderStatus.toDisplayText(): String = when (this) {
    OrderStatus.Empty -> ""
    OrderStatus.Making -> ResourceHelper.getString(R.string.order_making)
    OrderStatus.ProductionComplete -> ResourceHelper.getString(R.string.order_production_complete)
    OrderStatus.SendToCustomer -> ResourceHelper.getString(R.string.order_send_to_customer)
    OrderStatus.AwaitingPickup -> ResourceHelper.getString(R.string.order_production_complete)
    OrderStatus.Delivering -> ResourceHelper.getString(R.string.order_delivering)
    OrderStatus.Unpaid -> ResourceHelper.getString(R.string.order_status_unpaid)
    OrderStatus.PartiallyPaid -> ResourceHelper.getString(R.string.order_status_partially_paid)
    OrderStatus.SelfPickUp -> ResourceHelper.getString(R.string.order_type_self_pick_up)
    OrderStatus.Refunded -> ResourceHelper.getString(R.string.order_status_refunded)
    OrderStatus.PartiallyRefunded -> ResourceHelper.getString(R.string.order_status_partially_refunded)
    OrderStatus.Authorized -> ResourceHelper.getString(R.string.order_status_authorized)
    OrderStatus.Canceled -> ResourceHelper.getString(R.string.print_cancelled)
    OrderStatus.WaitingToReceive -> ResourceHelper.getString(R.string.order_waiting_to_receive)
}
