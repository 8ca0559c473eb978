/*
 * Publishes a current-order checkout success event with an empty payload on the shared tertiary
 * event flow. It holds no state.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.module_common.ext.emitLogged
import com.fensaren.module_common.model.EventModel
import eventbus.TertiaryEventSource

class CurrentOrderSuccessEmitter {
    suspend fun execute() {
        TertiaryEventSource.eventFlow().emitLogged(
            EventModel(
                "event_current_order_checkout_success",
                ""
            )
        )
    }
}
