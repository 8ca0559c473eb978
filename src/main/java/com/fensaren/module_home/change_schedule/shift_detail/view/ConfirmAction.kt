/*
 * Zero-argument action that asks the navigator to open auto batch settlement when invoked.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import app.home.navigation.AttendanceNavigator

private object ConfirmAction : () -> Unit {
    override fun invoke() {
        AttendanceNavigator.openAutoBatchSettlement()
    }
}
