/*
 * Hand-written in place of Hilt's generated entry point: Hilt_DailySettlementActivity has the activity graph inject a
 * DailySettlementActivity through it.
 */
package schedule;

import com.fensaren.module_home.change_schedule.DailySettlementActivity;

public interface DailySettlementActivity_GeneratedInjector {
    void inject(DailySettlementActivity target);
}
