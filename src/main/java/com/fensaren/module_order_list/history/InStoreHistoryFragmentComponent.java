/*
 * Hand-written in place of Hilt's generated entry point: Hilt_InStoreHistoryFragment has the fragment graph inject an InStoreHistoryFragment through it.
 */
package com.fensaren.module_order_list.history;

public interface InStoreHistoryFragmentComponent {
    void injectInStoreHistoryFragment(InStoreHistoryFragment target);
}
