/*
 * Hand-written in place of Hilt's generated entry point: Hilt_ShiftHistoryFragment has the fragment graph inject a
 * ShiftHistoryFragment through it.
 */
package schedule;

import com.fensaren.module_home.change_schedule.ShiftHistoryFragment;

public interface ShiftHistoryFragment_GeneratedInjector {
    void inject(ShiftHistoryFragment target);
}
