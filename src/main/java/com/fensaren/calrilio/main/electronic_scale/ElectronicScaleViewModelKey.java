/*
 * Hand-written in place of Hilt's generated key module for ElectronicScaleViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks ElectronicScaleViewModel as a Hilt view model.
 */
package com.fensaren.calrilio.main.electronic_scale;

public final class ElectronicScaleViewModelKey {
    private ElectronicScaleViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
