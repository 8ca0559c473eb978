/*
 * Hand-written in place of Hilt's generated entry point: Hilt_SettlementHistoryActivity has the activity graph inject a
 * SettlementHistoryActivity through it.
 */
package schedule;

import com.fensaren.module_home.change_schedule.SettlementHistoryActivity;

public interface SettlementHistoryActivity_GeneratedInjector {
    void inject(SettlementHistoryActivity target);
}
