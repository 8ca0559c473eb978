/*
 * Watches nullable EventModel emissions and refreshes orders and the processing-order count when a
 * checkout-success event arrives.
 */
package com.fensaren.module_home.new_ui

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class CheckoutSuccessCollector(
    private val scope: CoroutineScope,
    private val fragment: NewHomeFragment
) : FlowCollector<EventModel?> {
    override suspend fun emit(value: EventModel?) {
        // Null values and every other event name are ignored, so only
        // "event_current_order_checkout_success" triggers both refresh calls.
        if (value != null && value.event == "event_current_order_checkout_success") {
            NewHomeFragment.getNewHomeViewModelOf(fragment).refreshOrder()
            NewHomeFragment.getNewHomeViewModelOf(fragment).getOrderProcessingCountModel()
        }
    }
}
