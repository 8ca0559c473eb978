/*
 * Hand-written in place of Hilt's generated key module for DeliveryAccountViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks DeliveryAccountViewModel as a Hilt view model.
 */
package com.fensaren.module_delivery.stores_status.view_model;

public final class DeliveryAccountViewModelKey {
    private DeliveryAccountViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
