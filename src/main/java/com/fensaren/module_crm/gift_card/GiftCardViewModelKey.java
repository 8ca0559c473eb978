/*
 * Hand-written in place of Hilt's generated key module for GiftCardViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks GiftCardViewModel as a Hilt view model.
 */
package com.fensaren.module_crm.gift_card;

public final class GiftCardViewModelKey {
    private GiftCardViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
