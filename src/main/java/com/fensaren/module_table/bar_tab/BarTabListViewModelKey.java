/*
 * Hand-written in place of Hilt's generated key module for BarTabListViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks BarTabListViewModel as a Hilt view model.
 */
package com.fensaren.module_table.bar_tab;

public final class BarTabListViewModelKey {
    private BarTabListViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
