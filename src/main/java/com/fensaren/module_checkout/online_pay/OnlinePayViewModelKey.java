/*
 * Hand-written in place of Hilt's generated key module for OnlinePayViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks OnlinePayViewModel as a Hilt view model.
 */
package com.fensaren.module_checkout.online_pay;

public final class OnlinePayViewModelKey {
    private OnlinePayViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
