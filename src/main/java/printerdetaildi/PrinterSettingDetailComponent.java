/*
 * Hand-written in place of Hilt's generated entry point: Hilt_PrinterSettingDetailActivity has the
 * activity graph inject a PrinterSettingDetailActivity through it.
 */
package printerdetaildi;

import com.fensaren.module_printer.printer.printer_setting.detail.PrinterSettingDetailActivity;

public interface PrinterSettingDetailComponent {
    void injectPrinterSettingDetailActivity(PrinterSettingDetailActivity activity);
}
