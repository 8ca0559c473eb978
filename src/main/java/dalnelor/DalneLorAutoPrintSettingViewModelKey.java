/*
 * Hand-written in place of Hilt's generated key module for DalneLorAutoPrintSettingViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks DalneLorAutoPrintSettingViewModel as a Hilt view model.
 */
package dalnelor;

public final class DalneLorAutoPrintSettingViewModelKey {
    private DalneLorAutoPrintSettingViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
