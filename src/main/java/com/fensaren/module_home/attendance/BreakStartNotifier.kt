/*
 * Waits for the collect source to be ready, emits true on the notification flow, then shows a
 * 1.5-second break-started toast, in that order.
 */
package com.fensaren.module_home.attendance

import event.AppEventHub
import app.utils.ResourceHelper
import com.fensaren.module_home.R
import events.CollectEventSource
import notification.NotificationSource

internal suspend fun breakStartNotifier() {
    CollectEventSource.awaitReady()

    NotificationSource.eventFlow().emit(true)

    AppEventHub.showToast(
        ResourceHelper.getString(R.string.attendance_break_started),
        durationMs = 1500
    )
}
