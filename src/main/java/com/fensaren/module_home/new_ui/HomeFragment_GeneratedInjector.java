/*
 * Hand-written in place of Hilt's generated entry point: Hilt_HomeFragment has the fragment graph
 * inject a HomeFragment through it.
 */
package com.fensaren.module_home.new_ui;

public interface HomeFragment_GeneratedInjector {
    void injectHomeFragment(HomeFragment homeFragment);
}
