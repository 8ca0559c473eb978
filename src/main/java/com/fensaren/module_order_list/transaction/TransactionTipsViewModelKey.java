/*
 * Hand-written in place of Hilt's generated key module for TransactionTipsViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks TransactionTipsViewModel as a Hilt view model.
 */
package com.fensaren.module_order_list.transaction;

public final class TransactionTipsViewModelKey {
    private TransactionTipsViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
