/*
 * Turns order action types and raw order statuses into localized display text or string resource
 * IDs. The three action functions compare the action against the OrderActionTypes constants,
 * resolve text through ResourceHelper and return an empty string for unknown actions.
 * getOrderStatusResId returns a resource ID instead of text. It checks the provider first, then
 * the delivery method, then the status. None of the functions keep state, so they can be called in
 * any order.
 */
package app.delivery.labels

import app.delivery.constants.OrderActionTypes
import app.utils.ResourceHelper
import com.fensaren.module_delivery.R

/**
 * Localized user-facing strings for order actions.
 */

fun getActionStatusText(action: String, estimatedDuration: String?): String {
    return when (action) {
        OrderActionTypes.accept -> ResourceHelper.getString(R.string.sure_to_accept_order)
        OrderActionTypes.readyState -> ResourceHelper.getString(R.string.is_order_ready)
        OrderActionTypes.readyForDelivery -> ResourceHelper.getString(R.string.is_order_ready_for_delivery)
        OrderActionTypes.completed -> ResourceHelper.getString(R.string.is_order_completed)
        // A null estimatedDuration is formatted into the message as an empty string, so the
        // placeholder is never given null.
        OrderActionTypes.initiateDelivery -> ResourceHelper.getString(R.string.initiate_delivery, estimatedDuration ?: "")
        else -> ""
    }
}

fun getActionButtonLabel(action: String): String {
    return when (action) {
        OrderActionTypes.accept -> ResourceHelper.getString(R.string.accept_order)
        OrderActionTypes.readyState -> ResourceHelper.getString(R.string.order_ready)
        OrderActionTypes.readyForDelivery -> ResourceHelper.getString(R.string.order_delivery)
        OrderActionTypes.completed -> ResourceHelper.getString(R.string.complete_order)
        // initiateDelivery has a button label here, but getActionNotificationText has no case for
        // it and returns an empty string.
        OrderActionTypes.initiateDelivery -> ResourceHelper.getString(R.string.notify_courier)
        else -> ""
    }
}

/**
 * Get the notification text for a given action state.
 */
fun getActionNotificationText(action: String, isCourierNotified: Boolean): String {
    return when (action) {
        OrderActionTypes.accept -> ResourceHelper.getString(R.string.order_accepted)
        OrderActionTypes.readyState -> {
            // When the courier has been notified, readyState and readyForDelivery share the same
            // courier_notified text. Otherwise each shows its own status message.
            if (isCourierNotified) ResourceHelper.getString(R.string.courier_notified)
            else ResourceHelper.getString(R.string.order_is_ready)
        }
        OrderActionTypes.readyForDelivery -> {
            if (isCourierNotified) ResourceHelper.getString(R.string.courier_notified)
            else ResourceHelper.getString(R.string.order_is_out_for_delivery)
        }
        OrderActionTypes.completed -> ResourceHelper.getString(R.string.order_completed)
        else -> ""
    }
}

/**
 * Maps an order's raw status value to the correct R.string resource ID
 * based on delivery method and delivery provider context.
 *
 *   - provider "haat" → Order Completed, whatever the status
 *   - "ready" + self_pick_up → Order Completed
 *   - "ready" + other delivery methods → Handover
 *   - "out_of_delivery" (not self_pick_up) → Send to Customer
 *   - "preparing" → Production Complete
 *   - "to_accept" → Accept Order
 *
 * @param status Raw status value from the order.
 * @param deliveryMethod Delivery method of the order.
 * @param deliveryProvider Delivery provider — optional.
 * @return R.string resource ID for the correct display text, or 0 if no match.
 */
fun getOrderStatusResId(status: String, deliveryMethod: String, deliveryProvider : String?): Int {
    // Special delivery provider
    if (deliveryProvider == "haat") {
        // This check runs before any other, so it overrides both method and status. For example,
        // status "to_accept" with provider "haat" still yields order_complete.
        return R.string.order_complete
    }
    // Self pick-up has no "out_of_delivery" case, so that status returns 0 here instead of
    // order_send_to_customer.
    if (deliveryMethod == "self_pick_up") {
        return when (status) {
            "ready" -> R.string.order_complete
            "preparing" -> R.string.order_production_complete
            "to_accept" -> R.string.order_accept_order
            else -> 0
        }
    }
    // This branch covers every method other than self pick-up, so "ready" maps to order_handover
    // here. Callers must treat a 0 result as "no resource" before looking it up.
    return when (status) {
        "to_accept" -> R.string.order_accept_order
        "preparing" -> R.string.order_production_complete
        "ready" -> R.string.order_handover
        "out_of_delivery" -> R.string.order_send_to_customer
        else -> 0
    }
}
