/*
 * Hand-written in place of Hilt's generated entry point: Hilt_ShiftDetailActivity has the activity graph inject a
 * ShiftDetailActivity through it.
 */
package schedule;

import com.fensaren.module_home.change_schedule.ShiftDetailActivity;

public interface ShiftDetailActivity_GeneratedInjector {
    void inject(ShiftDetailActivity target);
}
