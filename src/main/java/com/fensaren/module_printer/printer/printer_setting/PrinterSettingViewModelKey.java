/*
 * Hand-written in place of Hilt's generated key module for PrinterSettingViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks PrinterSettingViewModel as a Hilt view model.
 */
package com.fensaren.module_printer.printer.printer_setting;

public final class PrinterSettingViewModelKey {
    private PrinterSettingViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
