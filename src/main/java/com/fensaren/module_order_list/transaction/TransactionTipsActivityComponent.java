/*
 * Hand-written in place of Hilt's generated entry point: Hilt_TransactionTipsActivity has the activity graph inject a TransactionTipsActivity through it.
 */
package com.fensaren.module_order_list.transaction;

public interface TransactionTipsActivityComponent {
    void injectTransactionTipsActivity(TransactionTipsActivity target);
}
