/*
 * Hand-written in place of Hilt's generated entry point: Hilt_IsraelInvoiceActivity has the activity graph inject an IsraelInvoiceActivity through it.
 */
package invoicedi;

import com.fensaren.module_crm.invoice.IsraelInvoiceActivity;

public interface IsraelInvoiceComponent {
    void inject(IsraelInvoiceActivity target);
}
