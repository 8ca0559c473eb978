/*
 * Hand-written in place of Hilt's generated entry point: Hilt_CallerIDSettingFragment has the
 * fragment graph inject a CallerIDSettingFragment through it.
 */
package com.fensaren.calrilio.main.callerid;

public interface CallerIDSettingFragmentComponent {
    void inject(CallerIDSettingFragment fragment);
}
