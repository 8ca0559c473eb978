/*
 * Emits the current-order checkout-success event on the shared refresh flow and suspends until
 * emitAndAwait returns.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.module_common.model.EventModel

import app.refresh.RefreshEventFlowHolder

import app.ext.emitAndAwait

suspend fun checkoutSuccessEvent() {
    val eventModel = EventModel(
        event = "event_current_order_checkout_success"
    )
    RefreshEventFlowHolder.refreshFlow.emitAndAwait(eventModel)
}
