/*
 * Hand-written in place of Hilt's generated key module for PaymentTerminalViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks PaymentTerminalViewModel as a Hilt view model.
 */
package com.fensaren.calrilio.main.view_model;

public final class PaymentTerminalViewModelKey {
    private PaymentTerminalViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
