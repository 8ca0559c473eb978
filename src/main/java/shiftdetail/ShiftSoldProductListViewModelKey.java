/*
 * Hand-written in place of Hilt's generated key module for ShiftSoldProductListViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks ShiftSoldProductListViewModel as a Hilt view model.
 */
package shiftdetail;

public final class ShiftSoldProductListViewModelKey {
    private ShiftSoldProductListViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
