/*
 * Hand-written in place of Hilt's generated key module for PaxCheckoutListViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks PaxCheckoutListViewModel as a Hilt view model.
 */
package shiftdetail;

public final class PaxCheckoutListViewModelKey {
    private PaxCheckoutListViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
