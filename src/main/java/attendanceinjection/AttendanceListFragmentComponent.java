/*
 * Hand-written in place of Hilt's generated entry point: Hilt_AttendanceListFragment has the fragment graph inject an AttendanceListFragment through it.
 */
package attendanceinjection;

import com.fensaren.module_home.attendance.AttendanceListFragment;

public interface AttendanceListFragmentComponent {
    void injectAttendanceListFragment(AttendanceListFragment target);
}
