/*
 * Hand-written in place of Hilt's generated entry point: Hilt_ElectronicScaleSettingFragment has the fragment graph inject a
 * ElectronicScaleSettingFragment through it.
 */
package com.fensaren.calrilio.main.electronic_scale;

public interface ElectronicScaleSettingFragment_GeneratedInjector {
    void inject(ElectronicScaleSettingFragment target);
}
