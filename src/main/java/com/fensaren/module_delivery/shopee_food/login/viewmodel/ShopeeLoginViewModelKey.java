/*
 * Hand-written in place of Hilt's generated key module for ShopeeLoginViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks ShopeeLoginViewModel as a Hilt view model.
 */
package com.fensaren.module_delivery.shopee_food.login.viewmodel;

public final class ShopeeLoginViewModelKey {
    private ShopeeLoginViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
