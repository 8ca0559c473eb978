/*
 * Hand-written in place of Hilt's generated entry point: Hilt_AttendanceListActivity has the activity graph inject an AttendanceListActivity through it.
 */
package attendanceinjection;

import com.fensaren.module_home.attendance.AttendanceListActivity;

public interface AttendanceListComponent {
    void injectAttendanceListActivity(AttendanceListActivity target);
}
