/*
 * Hand-written in place of Hilt's generated entry point: Hilt_CommonOrderFragment has the fragment
 * graph inject a CommonOrderFragment through it.
 */
package commonorder;

import com.fensaren.module_order.common_order.CommonOrderFragment;

public interface CommonOrderFragment_GeneratedInjector {
    void acceptCommonOrderFragment(CommonOrderFragment fragment);
}
