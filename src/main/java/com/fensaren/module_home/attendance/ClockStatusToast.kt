/*
 * Emits true on the notification flow, then shows a 1.5-second toast naming the new clock state.
 * When clocking out, it first waits for the collect source to be ready.
 */
package com.fensaren.module_home.attendance

import event.AppEventHub
import app.utils.ResourceHelper
import com.fensaren.module_home.R
import events.CollectEventSource
import notification.NotificationSource

internal suspend fun clockStatusToast(clockedIn: Boolean) {
    if(!clockedIn){
        CollectEventSource.awaitReady()
    }

    NotificationSource.eventFlow().emit(true)

    AppEventHub.showToast(
        ResourceHelper.getString(if (clockedIn) R.string.attendance_status_clocked_in else R.string.attendance_status_clocked_out),
        durationMs = 1500
    )
}
