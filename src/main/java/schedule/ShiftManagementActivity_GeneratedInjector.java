/*
 * Hand-written in place of Hilt's generated entry point: Hilt_ShiftManagementActivity has the activity graph inject a
 * ShiftManagementActivity through it.
 */
package schedule;

import com.fensaren.module_home.change_schedule.ShiftManagementActivity;

public interface ShiftManagementActivity_GeneratedInjector {
    void inject(ShiftManagementActivity target);
}
