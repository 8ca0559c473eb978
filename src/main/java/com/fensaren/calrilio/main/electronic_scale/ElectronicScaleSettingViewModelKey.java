/*
 * Hand-written in place of Hilt's generated key module for ElectronicScaleSettingViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks ElectronicScaleSettingViewModel as a Hilt view model.
 */
package com.fensaren.calrilio.main.electronic_scale;

public final class ElectronicScaleSettingViewModelKey {
    private ElectronicScaleSettingViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
