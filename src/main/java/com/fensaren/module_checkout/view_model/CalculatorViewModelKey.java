/*
 * Hand-written in place of Hilt's generated key module for CalculatorViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks CalculatorViewModel as a Hilt view model.
 */
package com.fensaren.module_checkout.view_model;

public final class CalculatorViewModelKey {
    private CalculatorViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
