/*
 * Emits an event named for jumping to in-store orders on the shared event flow, suspending until
 * emitLogged returns.
 */
package com.fensaren.module_home.change_schedule.ui

import com.fensaren.module_common.ext.emitLogged
import com.fensaren.module_common.model.EventModel

import event.AppEventHub

suspend fun sendJumpInStoreEvent() {
    AppEventHub.eventFlow.emitLogged(EventModel("event_jump_in_store_orders"))
}
