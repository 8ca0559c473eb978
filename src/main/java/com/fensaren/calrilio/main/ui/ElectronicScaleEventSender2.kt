/*
 * Sends an "event_electronic_scale" EventModel to the shared event bus via emitLogged; callable
 * only from coroutines.
 */
package com.fensaren.calrilio.main.ui

import events.AppDispatchers
import com.fensaren.module_common.ext.emitLogged
import com.fensaren.module_common.model.EventModel

private suspend fun sendElectronicScaleEvent(): Unit {
    val eventBus = AppDispatchers.eventBus()
    eventBus.emitLogged(EventModel("event_electronic_scale"))
}
