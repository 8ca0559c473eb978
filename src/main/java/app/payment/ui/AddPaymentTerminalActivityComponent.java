/*
 * Hand-written in place of Hilt's generated entry point: Hilt_AddPaymentTerminalActivity has the
 * activity graph inject an AddPaymentTerminalActivity through it.
 */
package app.payment.ui;

import com.fensaren.calrilio.main.activity.AddPaymentTerminalActivity;

public interface AddPaymentTerminalActivityComponent {
    void inject(AddPaymentTerminalActivity activity);
}
