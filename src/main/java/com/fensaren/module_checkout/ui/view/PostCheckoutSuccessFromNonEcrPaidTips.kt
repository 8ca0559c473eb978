/*
 * Sends the current-order checkout-success event through the logging emit helper onto the shared
 * event flow, suspending while it emits.
 */
package com.fensaren.module_checkout.ui.view

import com.fensaren.module_common.ext.emitLogged
import com.fensaren.module_common.model.EventModel
import eventbus.TertiaryEventSource

suspend fun postCheckoutSuccessFromNonEcrPaidTips() {
    val eventBus = TertiaryEventSource.eventFlow()
    eventBus.emitLogged(
        EventModel(
            event = "event_current_order_checkout_success",
            data =
                ""
        )
    )

}
