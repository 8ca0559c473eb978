/*
 * Hand-written in place of Hilt's generated entry point: Hilt_CashBoxFragment has the fragment graph inject a
 * CashBoxFragment through it.
 */
package cashbox;

import com.fensaren.module_home.cash_box.CashBoxFragment;

public interface CashBoxFragment_GeneratedInjector {
    void inject(CashBoxFragment target);
}
