/*
 * Builds the full remote URL of the time-clock record page and emits a page change event opening
 * it as web_page.
 */
package com.fensaren.module_home.change_schedule.view_model

import config.RemoteConfig
import app.eventflow.ToastState

suspend fun toAttendanceRecordCoroutine() {
    val webUrl = RemoteConfig.getFullUrl("attendance/attendance_manage/time_clock_record")
    ToastState.sendPageChangeEvent("web_page", webUrl)
}
