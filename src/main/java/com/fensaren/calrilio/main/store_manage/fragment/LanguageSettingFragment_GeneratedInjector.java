/*
 * Hand-written in place of Hilt's generated entry point: Hilt_LanguageSettingFragment has the fragment graph inject a
 * LanguageSettingFragment through it.
 */
package com.fensaren.calrilio.main.store_manage.fragment;

public interface LanguageSettingFragment_GeneratedInjector {
    void inject(LanguageSettingFragment target);
}
