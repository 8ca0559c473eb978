/*
 * Publishes the same current-order checkout success event as CurrentOrderSuccessEmitter, with an
 * empty payload, on the tertiary event flow.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.module_common.ext.emitLogged
import com.fensaren.module_common.model.EventModel
import eventbus.TertiaryEventSource

class CurrentOrderSuccessRetryEmitter {
    suspend fun execute() {
        TertiaryEventSource.eventFlow().emitLogged(
            EventModel(
                "event_current_order_checkout_success",
                ""
            )
        )
    }
}
