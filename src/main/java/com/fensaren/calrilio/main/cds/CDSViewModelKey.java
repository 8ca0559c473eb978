/*
 * Hand-written in place of Hilt's generated key module for CDSViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks CDSViewModel as a Hilt view model.
 */
package com.fensaren.calrilio.main.cds;

public final class CDSViewModelKey {
    private CDSViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
