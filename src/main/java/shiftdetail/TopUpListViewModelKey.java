/*
 * Hand-written in place of Hilt's generated key module for TopUpListViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks TopUpListViewModel as a Hilt view model.
 */
package shiftdetail;

public final class TopUpListViewModelKey {
    private TopUpListViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
