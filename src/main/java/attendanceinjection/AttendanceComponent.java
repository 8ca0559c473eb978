/*
 * Hand-written in place of Hilt's generated entry point: Hilt_AttendanceActivity has the activity graph inject an AttendanceActivity through it.
 */
package attendanceinjection;

import com.fensaren.module_home.attendance.AttendanceActivity;

public interface AttendanceComponent {
    void injectAttendanceActivity(AttendanceActivity target);
}
