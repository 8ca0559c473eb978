/*
 * Runs the view model's checkout-exit handling first, then publishes an order-checkout-exit event
 * with an empty payload on the shared tertiary event flow.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.module_common.ext.emitLogged
import com.fensaren.module_common.model.EventModel
import eventbus.TertiaryEventSource

class CheckoutExitEmitter(private val viewModel: BillViewModel) {
    suspend fun execute() {
        viewModel.onCheckoutExit()
        TertiaryEventSource.eventFlow().emitLogged(
            EventModel(
                "event_order_checkout_exit",
                ""
            )
        )
    }
}
