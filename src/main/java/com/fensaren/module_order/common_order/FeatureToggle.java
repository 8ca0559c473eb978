/*
 * Offers one static check, isEnabled, that always returns true.
 */
package com.fensaren.module_order.common_order;

public abstract class FeatureToggle {
    public static boolean isEnabled() {
        return true;
    }
}
