/*
 * Hand-written in place of Hilt's generated entry point: Hilt_PaymentTerminalFragment has the fragment graph inject a
 * PaymentTerminalFragment through it.
 */
package com.fensaren.calrilio.main.store_manage.fragment;

public interface PaymentTerminalFragment_GeneratedInjector {
    void inject(PaymentTerminalFragment target);
}
