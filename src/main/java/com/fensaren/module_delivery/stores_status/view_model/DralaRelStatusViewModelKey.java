/*
 * Hand-written in place of Hilt's generated key module for DralaRelStatusViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks DralaRelStatusViewModel as a Hilt view model.
 */
package com.fensaren.module_delivery.stores_status.view_model;

public final class DralaRelStatusViewModelKey {
    private DralaRelStatusViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
