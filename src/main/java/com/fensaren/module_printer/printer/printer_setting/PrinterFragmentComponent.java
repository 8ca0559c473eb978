/*
 * Hand-written in place of Hilt's generated entry point: Hilt_PrinterFragment has the fragment graph
 * inject a PrinterFragment through it.
 */
package com.fensaren.module_printer.printer.printer_setting;

public interface PrinterFragmentComponent {
    void inject(PrinterFragment fragment);
}
