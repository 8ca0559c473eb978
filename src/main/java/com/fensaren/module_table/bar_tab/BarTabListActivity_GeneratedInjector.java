/*
 * Hand-written in place of Hilt's generated entry point: Hilt_BarTabListActivity has the activity
 * graph inject a BarTabListActivity through it.
 */
package com.fensaren.module_table.bar_tab;

public interface BarTabListActivity_GeneratedInjector {
    void injectBarTabListActivity(BarTabListActivity activity);
}
