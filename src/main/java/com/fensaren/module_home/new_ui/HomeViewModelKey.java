/*
 * Hand-written in place of Hilt's generated key module for HomeViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks HomeViewModel as a Hilt view model.
 */
package com.fensaren.module_home.new_ui;

public final class HomeViewModelKey {
    private HomeViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
