/*
 * Stateless callback that opens settlement history through AttendanceNavigator each time it is
 * invoked.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import app.home.navigation.AttendanceNavigator

object ShiftCommandAction : () -> Unit {
    override fun invoke() {
        AttendanceNavigator.openSettlementHistory()
    }
}
