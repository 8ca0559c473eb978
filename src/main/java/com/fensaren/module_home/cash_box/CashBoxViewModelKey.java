/*
 * Hand-written in place of Hilt's generated key module for CashBoxViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks CashBoxViewModel as a Hilt view model.
 */
package com.fensaren.module_home.cash_box;

public final class CashBoxViewModelKey {
    private CashBoxViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
