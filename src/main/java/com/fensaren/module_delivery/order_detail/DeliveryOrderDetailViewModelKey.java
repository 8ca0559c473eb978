/*
 * Hand-written in place of Hilt's generated key module for DeliveryOrderDetailViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks DeliveryOrderDetailViewModel as a Hilt view model.
 */
package com.fensaren.module_delivery.order_detail;

public final class DeliveryOrderDetailViewModelKey {
    private DeliveryOrderDetailViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
