/*
 * Hand-written in place of Hilt's generated key module for ShiftManagementViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks ShiftManagementViewModel as a Hilt view model.
 */
package shift;

public final class ShiftManagementViewModelKey {
    private ShiftManagementViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
