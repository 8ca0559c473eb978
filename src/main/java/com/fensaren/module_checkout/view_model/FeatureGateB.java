/*
 * Feature switch whose isEnabled check returns true on every call, with no condition.
 */
package com.fensaren.module_checkout.view_model;

public abstract class FeatureGateB {
    public static boolean isEnabled() {
        return true;
    }
}
