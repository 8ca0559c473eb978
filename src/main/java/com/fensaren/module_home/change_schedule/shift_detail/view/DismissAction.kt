/*
 * Zero-argument action that asks the navigator to open settlement history when invoked.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import app.home.navigation.AttendanceNavigator

private object DismissAction : () -> Unit {
    override fun invoke() {
        AttendanceNavigator.openSettlementHistory()
    }
}
