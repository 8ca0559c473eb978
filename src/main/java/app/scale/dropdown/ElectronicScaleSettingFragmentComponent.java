/*
 * Hand-written in place of Hilt's generated entry point: Hilt_ElectronicScaleSettingFragment has
 * the fragment graph inject an ElectronicScaleSettingFragment through it.
 */
package app.scale.dropdown;

import com.fensaren.calrilio.main.electronic_scale.ElectronicScaleSettingFragment;

public interface ElectronicScaleSettingFragmentComponent {
    void inject(ElectronicScaleSettingFragment fragment);
}
