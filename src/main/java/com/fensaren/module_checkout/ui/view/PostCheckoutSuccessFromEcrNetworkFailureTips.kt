/*
 * Publishes the current-order checkout-success event to the shared event flow via the logging emit
 * helper, suspending until the emit completes.
 */
package com.fensaren.module_checkout.ui.view

import com.fensaren.module_common.ext.emitLogged
import com.fensaren.module_common.model.EventModel
import eventbus.TertiaryEventSource

suspend fun postCheckoutSuccessFromEcrNetworkFailureTips() {
    val eventBus = TertiaryEventSource.eventFlow()
    eventBus.emitLogged(
        EventModel(
            event = "event_current_order_checkout_success",
            data =
                ""
        )
    )

}
