/*
 * Sends an "event_electronic_scale" EventModel to the shared event bus via emitLogged; callable
 * only from coroutines.
 */
package com.fensaren.calrilio.main.ui

import event.AppEventHub
import com.fensaren.module_common.ext.emitLogged
import com.fensaren.module_common.model.EventModel

private suspend fun sendElectronicScaleEvent(): Unit {
    val eventBus = AppEventHub.eventFlow
    eventBus.emitLogged(EventModel("event_electronic_scale"))
}
