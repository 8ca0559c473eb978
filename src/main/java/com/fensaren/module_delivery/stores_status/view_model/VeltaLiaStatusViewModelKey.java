/*
 * Hand-written in place of Hilt's generated key module for VeltaLiaStatusViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks VeltaLiaStatusViewModel as a Hilt view model.
 */
package com.fensaren.module_delivery.stores_status.view_model;

public final class VeltaLiaStatusViewModelKey {
    private VeltaLiaStatusViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
