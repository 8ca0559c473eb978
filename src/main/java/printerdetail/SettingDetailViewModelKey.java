/*
 * Hand-written in place of Hilt's generated key module for SettingDetailViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks SettingDetailViewModel as a Hilt view model.
 */
package printerdetail;

public final class SettingDetailViewModelKey {
    private SettingDetailViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
