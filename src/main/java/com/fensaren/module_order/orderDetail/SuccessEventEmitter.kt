/*
 * Emits an "event_success" EventModel on the view model's event flow through the logging
 * emit helper.
 */
package com.fensaren.module_order.orderDetail

import com.fensaren.module_common.ext.emitLogged
import com.fensaren.module_common.model.EventModel

internal class SuccessEventEmitter(private val model: OrderDetailViewModel) {
    suspend fun run() {
        val flow = model.eventFlow
        flow.emitLogged(EventModel("event_success"))
    }
}
