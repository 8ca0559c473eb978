/*
 * Hand-written in place of Hilt's generated key module for DralaRelOperationViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks DralaRelOperationViewModel as a Hilt view model.
 */
package com.fensaren.module_delivery.order_list.view_model;

public final class DralaRelOperationViewModelKey {
    private DralaRelOperationViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
