/*
 * Hand-written in place of Hilt's generated entry point: Hilt_CDSSettingDetailActivity has the
 * activity graph inject a CDSSettingDetailActivity through it.
 */
package cdscomponent;

import com.fensaren.calrilio.main.cds.CDSSettingDetailActivity;

public interface CDSSettingDetailActivityComponent {
    void inject(CDSSettingDetailActivity activity);
}
