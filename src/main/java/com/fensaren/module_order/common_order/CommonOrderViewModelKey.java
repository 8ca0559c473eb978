/*
 * Hand-written in place of Hilt's generated key module for CommonOrderViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks CommonOrderViewModel as a Hilt view model.
 */
package com.fensaren.module_order.common_order;

public final class CommonOrderViewModelKey {
    private CommonOrderViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
