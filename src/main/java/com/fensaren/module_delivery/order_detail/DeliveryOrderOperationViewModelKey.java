/*
 * Hand-written in place of Hilt's generated key module for DeliveryOrderOperationViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks DeliveryOrderOperationViewModel as a Hilt view model.
 */
package com.fensaren.module_delivery.order_detail;

public final class DeliveryOrderOperationViewModelKey {
    private DeliveryOrderOperationViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
