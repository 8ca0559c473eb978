/*
 * Hand-written in place of Hilt's generated key module for V2WorkBenchViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks V2WorkBenchViewModel as a Hilt view model.
 */
package com.fensaren.calrilio.main.view_model;

public final class V2WorkBenchViewModelKey {
    private V2WorkBenchViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
