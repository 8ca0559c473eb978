/*
 * Hand-written in place of Hilt's generated key module for BillViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks BillViewModel as a Hilt view model.
 */
package com.fensaren.module_checkout.view_model;

public final class BillViewModelKey {
    private BillViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
