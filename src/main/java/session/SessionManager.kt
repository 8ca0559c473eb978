package session

import app.home.navigation.AttendanceNavigator

/**
 * Hands the staff member who has just signed in on to the screens that their attendance calls
 * for.
 */
object SessionManager {
    /**
     * A staff member on break has signed in (account or PIN login): the attendance page opens for
     * them, where the break is ended.
     */
    fun handleBreakUser(userId: String) {
        AttendanceNavigator.openAttendance(userId)
    }

    /** The lock screen's attendance button: the attendance page, for no one signed in yet. */
    fun openAttendance() {
        AttendanceNavigator.openAttendance("")
    }
}
