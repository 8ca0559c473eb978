/*
 * Hand-written in place of Hilt's generated key module for LanguageSettingViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks LanguageSettingViewModel as a Hilt view model.
 */
package com.fensaren.calrilio.main.view_model;

public final class LanguageSettingViewModelKey {
    private LanguageSettingViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
