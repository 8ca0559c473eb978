package com.fensaren.module_checkout.view_model

import app.ext.emitAndAwait
import app.refresh.RefreshEventFlowHolder
import com.fensaren.module_common.model.EventModel

class CloseSuccessEventEmitter {
    suspend operator fun invoke() {
        // Same event key as CheckoutSuccessEventEmitter, but sent with no value.
        RefreshEventFlowHolder.refreshFlow.emitAndAwait(EventModel("event_current_order_checkout_success"))
    }
}
