/*
 * Hand-written in place of Hilt's generated entry point: Hilt_AutoBatchSettlementHistoryActivity has the activity graph inject a
 * AutoBatchSettlementHistoryActivity through it.
 */
package schedule;

import com.fensaren.module_home.change_schedule.AutoBatchSettlementHistoryActivity;

public interface AutoBatchSettlementHistoryActivity_GeneratedInjector {
    void inject(AutoBatchSettlementHistoryActivity target);
}
