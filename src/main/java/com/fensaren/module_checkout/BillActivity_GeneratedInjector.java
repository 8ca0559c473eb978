/*
 * Hand-written in place of Hilt's generated entry point: Hilt_BillActivity has the activity graph
 * inject a BillActivity through it.
 */
package com.fensaren.module_checkout;

public interface BillActivity_GeneratedInjector {
    void injectBillActivity(BillActivity activity);
}
