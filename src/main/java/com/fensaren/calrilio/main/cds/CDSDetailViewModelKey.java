/*
 * Hand-written in place of Hilt's generated key module for CDSDetailViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks CDSDetailViewModel as a Hilt view model.
 */
package com.fensaren.calrilio.main.cds;

public final class CDSDetailViewModelKey {
    private CDSDetailViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
