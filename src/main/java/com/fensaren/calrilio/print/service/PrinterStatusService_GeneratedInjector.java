/*
 * Hand-written in place of Hilt's generated entry point: Hilt_PrinterStatusService has the service
 * graph inject a PrinterStatusService through it.
 */
package com.fensaren.calrilio.print.service;

public interface PrinterStatusService_GeneratedInjector {
    void inject(PrinterStatusService service);
}
