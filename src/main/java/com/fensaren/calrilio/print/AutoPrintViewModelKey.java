/*
 * Hand-written in place of Hilt's generated key module for AutoPrintViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks AutoPrintViewModel as a Hilt view model.
 */
package com.fensaren.calrilio.print;

public final class AutoPrintViewModelKey {
    private AutoPrintViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
