/*
 * Feature switch whose isEnabled has no condition and always answers true.
 */
package com.fensaren.module_checkout.view_model;

public abstract class FeatureGateE {
    public static boolean isEnabled() {
        return true;
    }
}
