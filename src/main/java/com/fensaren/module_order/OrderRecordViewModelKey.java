/*
 * Hand-written in place of Hilt's generated key module for OrderRecordViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks OrderRecordViewModel as a Hilt view model.
 */
package com.fensaren.module_order;

public final class OrderRecordViewModelKey {
    private OrderRecordViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
