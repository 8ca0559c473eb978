/*
 * Hand-written in place of Hilt's generated key module for AddPaymentTerminalViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks AddPaymentTerminalViewModel as a Hilt view model.
 */
package com.fensaren.calrilio.main.view_model;

public final class AddPaymentTerminalViewModelKey {
    private AddPaymentTerminalViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
