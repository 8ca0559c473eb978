/*
 * Publishes an EventModel named "event_electronic_scale" on the app-wide event bus through
 * emitLogged, from coroutine code.
 */
package com.fensaren.calrilio.main.ui

import events.AppDispatchers
import com.fensaren.module_common.ext.emitLogged
import com.fensaren.module_common.model.EventModel

private suspend fun sendElectronicScaleEvent() {
    val eventBus = AppDispatchers.eventBus()
    eventBus.emitLogged(EventModel("event_electronic_scale"))
}
