/*
 * Hand-written in place of Hilt's generated key module for BillListViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks BillListViewModel as a Hilt view model.
 */
package com.fensaren.module_order_list.bill.view_model;

public final class BillListViewModelKey {
    private BillListViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
