/*
 * Emits the current-order checkout-success event on the shared event flow through the logging emit
 * helper, suspending until it returns.
 */
package com.fensaren.module_checkout.ui.view

import com.fensaren.module_common.ext.emitLogged
import com.fensaren.module_common.model.EventModel
import eventbus.TertiaryEventSource

suspend fun postCheckoutSuccessFromPaymentFailedTips() {
    val eventBus = TertiaryEventSource.eventFlow()
    eventBus.emitLogged(
        EventModel(
            event = "event_current_order_checkout_success",
            data =
                ""
        )
    )

}
