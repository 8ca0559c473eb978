/*
 * Hand-written in place of Hilt's generated entry point: Hilt_MainActivity has the activity graph
 * inject a MainActivity through it.
 */
package com.fensaren.calrilio.main.ui;

public interface MainActivity_GeneratedInjector {
    void injectMainActivity(MainActivity activity);
}
