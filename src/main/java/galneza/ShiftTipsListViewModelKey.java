/*
 * Hand-written in place of Hilt's generated key module for ShiftTipsListViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks ShiftTipsListViewModel as a Hilt view model.
 */
package galneza;

public final class ShiftTipsListViewModelKey {
    private ShiftTipsListViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
