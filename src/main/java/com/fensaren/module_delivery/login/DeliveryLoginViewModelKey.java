/*
 * Hand-written in place of Hilt's generated key module for DeliveryLoginViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks DeliveryLoginViewModel as a Hilt view model.
 */
package com.fensaren.module_delivery.login;

public final class DeliveryLoginViewModelKey {
    private DeliveryLoginViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
