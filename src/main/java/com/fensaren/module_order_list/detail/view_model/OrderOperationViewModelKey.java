/*
 * Hand-written in place of Hilt's generated key module for OrderOperationViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks OrderOperationViewModel as a Hilt view model.
 */
package com.fensaren.module_order_list.detail.view_model;

public final class OrderOperationViewModelKey {
    private OrderOperationViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
