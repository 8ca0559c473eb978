/*
 * Hand-written in place of Hilt's generated key module for OrderRecordViewModelV2 (no processor runs here): its
 * entry in the activity graph's view-model keys marks OrderRecordViewModelV2 as a Hilt view model.
 */
package com.fensaren.module_order;

public final class OrderRecordViewModelV2Key {
    private OrderRecordViewModelV2Key() {
    }

    public static boolean provide() {
        return true;
    }
}
