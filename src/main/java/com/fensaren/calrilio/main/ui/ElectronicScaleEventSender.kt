/*
 * Publishes an EventModel named "event_electronic_scale" on the app-wide event bus through
 * emitLogged, from coroutine code.
 */
package com.fensaren.calrilio.main.ui

import event.AppEventHub
import com.fensaren.module_common.ext.emitLogged
import com.fensaren.module_common.model.EventModel

private suspend fun sendElectronicScaleEvent() {
    val eventBus = AppEventHub.eventFlow
    eventBus.emitLogged(EventModel("event_electronic_scale"))
}
