/*
 * Hand-written in place of Hilt's generated key module for InvoiceViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks InvoiceViewModel as a Hilt view model.
 */
package com.fensaren.module_crm.invoice;

public final class InvoiceViewModelKey {
    private InvoiceViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
