/*
 * Hand-written in place of Hilt's generated key module for SoundSettingViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks SoundSettingViewModel as a Hilt view model.
 */
package com.fensaren.calrilio.main.view_model;

public final class SoundSettingViewModelKey {
    private SoundSettingViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
