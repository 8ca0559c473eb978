/*
 * Emits the checkout-success event for the current order on the shared event flow via the logging
 * emit helper, suspending until done.
 */
package com.fensaren.module_checkout.ui.view

import com.fensaren.module_common.ext.emitLogged
import com.fensaren.module_common.model.EventModel
import eventbus.TertiaryEventSource

suspend fun postCheckoutSuccessFromEcrPaidTips() {
    val eventBus = TertiaryEventSource.eventFlow()
    eventBus.emitLogged(
        EventModel(
            event = "event_current_order_checkout_success",
            data =
                ""
        )
    )

}
