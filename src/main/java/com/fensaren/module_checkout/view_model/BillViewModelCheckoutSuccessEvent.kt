/*
 * Emits a single event named event_current_order_checkout_success on TertiaryEventSource's event
 * flow, for subscribers to react to a finished checkout.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.module_common.ext.emitLogged
import com.fensaren.module_common.model.EventModel
import eventbus.TertiaryEventSource

internal class BillViewModelCheckoutSuccessEvent {
    suspend fun run() {
        TertiaryEventSource.eventFlow().emitLogged(EventModel(event = "event_current_order_checkout_success"))
    }
}
