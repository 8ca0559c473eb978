/*
 * Sends a main_event_resume_data event through ToastState's event flow to its collectors.
 */
package com.fensaren.module_home.new_ui

import com.fensaren.module_common.model.EventModel
import app.eventflow.ToastState

internal suspend fun emitResumeEvent() {
        ToastState.eventFlow.emit(EventModel("main_event_resume_data"))
}
