package com.fensaren.module_checkout.view_model

import app.ext.emitAndAwait
import app.refresh.RefreshEventFlowHolder
import com.fensaren.module_common.model.EventModel

/**
 * Carries value with the same event key that CloseSuccessEventEmitter sends without one.
 */
class CheckoutSuccessEventEmitter(private val value: Int) {
    suspend operator fun invoke() {
        RefreshEventFlowHolder.refreshFlow.emitAndAwait(EventModel("event_current_order_checkout_success", value))
    }
}
