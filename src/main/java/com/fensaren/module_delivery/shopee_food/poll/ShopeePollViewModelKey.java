/*
 * Hand-written in place of Hilt's generated key module for ShopeePollViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks ShopeePollViewModel as a Hilt view model.
 */
package com.fensaren.module_delivery.shopee_food.poll;

public final class ShopeePollViewModelKey {
    private ShopeePollViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
