/*
 * Hand-written in place of Hilt's generated key module for NumericInputViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks NumericInputViewModel as a Hilt view model.
 */
package com.fensaren.module_checkout.view_model;

public final class NumericInputViewModelKey {
    private NumericInputViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
