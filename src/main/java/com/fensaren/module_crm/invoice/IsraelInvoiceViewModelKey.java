/*
 * Hand-written in place of Hilt's generated key module for IsraelInvoiceViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks IsraelInvoiceViewModel as a Hilt view model.
 */
package com.fensaren.module_crm.invoice;

public final class IsraelInvoiceViewModelKey {
    private IsraelInvoiceViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
