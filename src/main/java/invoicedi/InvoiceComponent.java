/*
 * Hand-written in place of Hilt's generated entry point: Hilt_InvoiceActivity has the activity graph inject an InvoiceActivity through it.
 */
package invoicedi;

import com.fensaren.module_crm.invoice.InvoiceActivity;

public interface InvoiceComponent {
    void inject(InvoiceActivity target);
}
