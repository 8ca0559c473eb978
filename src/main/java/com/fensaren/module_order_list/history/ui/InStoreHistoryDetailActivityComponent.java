/*
 * Hand-written in place of Hilt's generated entry point: Hilt_InStoreHistoryDetailActivity has the activity graph inject an InStoreHistoryDetailActivity through it.
 */
package com.fensaren.module_order_list.history.ui;

public interface InStoreHistoryDetailActivityComponent {
    void injectInStoreHistoryDetailActivity(InStoreHistoryDetailActivity target);
}
