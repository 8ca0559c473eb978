/*
 * Hand-written in place of Hilt's generated key module for ShiftViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks ShiftViewModel as a Hilt view model.
 */
package shift;

public final class ShiftViewModelKey {
    private ShiftViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
