/*
 * Hand-written in place of Hilt's generated key module for DalneLorManageViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks DalneLorManageViewModel as a Hilt view model.
 */
package dalnelor;

public final class DalneLorManageViewModelKey {
    private DalneLorManageViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
