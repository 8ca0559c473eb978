/*
 * Feature switch that always reports enabled; isEnabled returns true unconditionally.
 */
package com.fensaren.module_checkout.view_model;

public abstract class FeatureGateF {
    public static boolean isEnabled() {
        return true;
    }
}
