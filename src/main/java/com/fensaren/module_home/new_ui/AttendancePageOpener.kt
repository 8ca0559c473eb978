/*
 * Opens attendance either natively, when the shop's v1 attendance flag is set, or as a web page at
 * the remote-config URL.
 */
package com.fensaren.module_home.new_ui

import config.RemoteConfig
import app.eventflow.ToastState
import app.home.navigation.AttendanceNavigator
import app.settings.ShopSettingsState

/** Body of the coroutine launched by toAttendancePage. */
class AttendancePageOpener {
    suspend operator fun invoke() {
        if (ShopSettingsState.isAttendanceV1) {
            // With no current user or a null userId, nothing opens.
            ShopSettingsState.userFlow.value?.userId?.let { userId -> AttendanceNavigator.openAttendance(userId) }
        } else {
            val url: String = RemoteConfig.getConfigValue("attendance")
            ToastState.sendPageChangeEvent("web_page", url);
        }
    }
}
