/*
 * Hand-written in place of Hilt's generated key module for DeliveryOrderListViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks DeliveryOrderListViewModel as a Hilt view model.
 */
package com.fensaren.module_delivery.order_list;

public final class DeliveryOrderListViewModelKey {
    private DeliveryOrderListViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
