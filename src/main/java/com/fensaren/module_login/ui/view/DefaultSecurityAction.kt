/*
 * Shared callback that calls AttendanceNavigator.openAttendance each time it is invoked.
 */
package com.fensaren.module_login.ui.view

import app.home.navigation.AttendanceNavigator

val DefaultSecurityAction: () -> Unit = { AttendanceNavigator.openAttendance("") }
