/*
 * Hand-written in place of Hilt's generated key module for OrderDetailViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks OrderDetailViewModel as a Hilt view model.
 */
package com.fensaren.module_order.orderDetail;

public final class OrderDetailViewModelKey {
    private OrderDetailViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
