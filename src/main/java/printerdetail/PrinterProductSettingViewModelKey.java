/*
 * Hand-written in place of Hilt's generated key module for PrinterProductSettingViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks PrinterProductSettingViewModel as a Hilt view model.
 */
package printerdetail;

public final class PrinterProductSettingViewModelKey {
    private PrinterProductSettingViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
