/*
 * Calls ClickEvManager.currThreadV, then emits one attendance event on AppEventHub's flow through
 * emitLogged. isListMode chooses between the list event name and the plain one.
 */
package com.fensaren.module_home.change_schedule.ui

import click.ClickEvManager
import com.fensaren.module_common.ext.emitLogged
import com.fensaren.module_common.model.EventModel
import event.AppEventHub

class SendAttendanceEvent(
    private val isListMode: Boolean
) {
    suspend fun send() {
        ClickEvManager.currThreadV()
        AppEventHub.eventFlow.emitLogged(
            EventModel(
                if (isListMode) "main_event_attendance_list" else "main_event_attendance"
            )
        )
    }
}
